/*
 * Exercises the device-group screens end to end through the base-class helpers (start, click,
 * latestDialog, toast, row, sent). Each test sets up a user, reaches the group grid from the home
 * screen and adds groups through the toolbar dialog. It then checks both the views and what
 * DatabaseHelper has stored. The private helpers chain: openGroups reaches the grid, addGroup
 * fills and submits the dialog, openGroup taps a grid cell and starts the activity that tap
 * launched, and names, numbers and check read back grid labels, a group's stored members and a
 * candidate row's checkbox.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ir.lanratra.lanratra.activity.DetailDeviceGroupActivity;
import ir.lanratra.lanratra.activity.DeviceGroupActivity;
import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceGroupTest extends AppTestCase {

    @Test
    public void groupsAreListedAndAddedOnceByName() {
        setUpUser();
        DeviceGroupActivity groups = openGroups();
        GridView grid = groups.findViewById(R.id.gvDeviceGroup);
        // After setUpUser exactly one group exists.
        assertEquals(Arrays.asList("پیش فرض"), names(grid));

        addGroup(groups, "انبار");
        assertEquals("گروه با موفقیت ثبت شد", toast());
        // The new group is listed ahead of the existing one, so the grid is not in insertion
        // order.
        assertEquals(Arrays.asList("انبار", "پیش فرض"), names(grid));

        Dialog dialog = addGroup(groups, "انبار");
        assertEquals("این گروه وجود دارد", toast());
        // A duplicate name leaves the dialog open; the stored count shows no second row was
        // written.
        assertTrue(dialog.isShowing());
        assertEquals(2, DatabaseHelper.getInstance(app).getAllGroups().size());

        // A name of only spaces stores nothing and keeps the dialog open; no toast is checked for
        // this case.
        dialog = addGroup(groups, "  ");
        assertTrue(dialog.isShowing());
        assertEquals(2, DatabaseHelper.getInstance(app).getAllGroups().size());
        assertEquals(Arrays.asList("انبار", "پیش فرض"), names(grid));
    }

    @Test
    public void aGroupTakesPickedDevicesReportsThemAndGivesOneBack() {
        setUpUser();
        Device first = addDevice("Pump house", "09121234567", 0);
        Device second = addDevice("Well", "09127654321", 0);
        Device third = addDevice("Garden", "09120000001", 1);
        DeviceGroupActivity groups = openGroups();
        addGroup(groups, "انبار");

        DetailDeviceGroupActivity store = openGroup(groups, "انبار");
        // Added groups show the add button; the group opened at the end of this test hides it.
        assertEquals(View.VISIBLE, store.findViewById(R.id.imgToolbarAdd).getVisibility());
        click(store.findViewById(R.id.imgToolbarAdd));
        RecyclerView candidates = latestDialog().findViewById(R.id.recyclerDevices);
        // Rows are newest first: third, second, first.
        click(check(candidates, 1));
        // Net effect of these four taps on rows 1, 2, 1, 1: row 1 goes on, off and on again, so
        // the second and first devices end up picked.
        click(check(candidates, 2));
        click(check(candidates, 1));
        click(check(candidates, 1));
        click(latestDialog().findViewById(R.id.imgAddDevice));

        // The id is turned into a string because numbers and getDeviceGroupFilter take the group
        // id as text.
        String storeId = "" + DatabaseHelper.getInstance(app).getDeviceGroup("انبار").getDeviceGroupId();
        assertEquals(Arrays.asList(second.getNumber(), first.getNumber()), numbers(storeId));
        // The unpicked device stays in the group with id "1".
        assertEquals(Arrays.asList(third.getNumber()), numbers("1"));
        RecyclerView members = store.findViewById(R.id.recyclerViewDevice);
        assertEquals(2, members.getAdapter().getItemCount());

        click(store.findViewById(R.id.infoReport));
        // The report sends one message per member, in the form "1|number|#APALLINFO", in the same
        // order as the stored members.
        assertEquals(Arrays.asList("1|" + second.getNumber() + "|#APALLINFO", "1|" + first.getNumber() + "|#APALLINFO"), sent);

        // Removing a member moves it into group "1" instead of deleting it, so the member list
        // shrinks by one and group "1" grows by one.
        click(row(members, 0).findViewById(R.id.imgRemoveFromGroup));
        assertEquals(Arrays.asList(first.getNumber()), numbers(storeId));
        assertEquals(Arrays.asList(third.getNumber(), second.getNumber()), numbers("1"));
        assertEquals(1, members.getAdapter().getItemCount());

        // A second dialog starts with nothing picked: only the device ticked in it moves.
        click(store.findViewById(R.id.imgToolbarAdd));
        // Row 0 is the third device, the newest; the second device stays in group "1" because
        // nothing else was ticked.
        click(check(latestDialog().findViewById(R.id.recyclerDevices), 0));
        click(latestDialog().findViewById(R.id.imgAddDevice));
        assertEquals(Arrays.asList(third.getNumber(), first.getNumber()), numbers(storeId));
        assertEquals(Arrays.asList(second.getNumber()), numbers("1"));

        DetailDeviceGroupActivity standard = openGroup(openGroups(), "پیش فرض");
        assertEquals(View.INVISIBLE, standard.findViewById(R.id.imgToolbarAdd).getVisibility());
    }

    @Test
    public void unpickingDropsThatDeviceNotTheRowAtItsPosition() {
        setUpUser();
        Device first = addDevice("Pump house", "09121234567", 0);
        addDevice("Well", "09127654321", 0);
        addDevice("Garden", "09120000001", 1);
        DeviceGroupActivity groups = openGroups();
        addGroup(groups, "انبار");
        DetailDeviceGroupActivity store = openGroup(groups, "انبار");
        click(store.findViewById(R.id.imgToolbarAdd));
        RecyclerView candidates = latestDialog().findViewById(R.id.recyclerDevices);
        // Picked in the order first (row 2), then third (row 0); unpicking row 0 drops the second pick.
        click(check(candidates, 2));
        click(check(candidates, 0));
        click(check(candidates, 0));
        click(latestDialog().findViewById(R.id.imgAddDevice));

        String storeId = "" + DatabaseHelper.getInstance(app).getDeviceGroup("انبار").getDeviceGroupId();
        assertEquals(Arrays.asList(first.getNumber()), numbers(storeId));
    }

    /**
     * Each call starts a fresh HomeActivity and a fresh group grid from the intent the card tap
     * started.
     */
    private DeviceGroupActivity openGroups() {
        HomeActivity home = start(HomeActivity.class);
        click(home.findViewById(R.id.cvDeviceGroup));
        return start(DeviceGroupActivity.class, startedBy(home));
    }

    /**
     * Returns the dialog so callers can check whether a rejected name left it open.
     */
    private static Dialog addGroup(DeviceGroupActivity groups, String name) {
        click(groups.findViewById(R.id.imgToolbarAdd));
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edtDeviceGroupName)).setText(name);
        click(dialog.findViewById(R.id.btnRegisterGroup));
        return dialog;
    }

    private static DetailDeviceGroupActivity openGroup(DeviceGroupActivity groups, String name) {
        GridView grid = groups.findViewById(R.id.gvDeviceGroup);
        int position = names(grid).indexOf(name);
        // getChildAt indexes attached children only, so the adapter position is shifted by the
        // first visible position; assertShows checks the cell before it is tapped.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertShows(cell);
        // Passing the adapter's item id makes the grid's item listener run as on a real tap; the
        // intent it starts is then used to open the detail screen.
        grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
        Intent intent = startedBy(groups);
        return start(DetailDeviceGroupActivity.class, intent);
    }

    /**
     * Builds every cell through the adapter instead of reading laid-out children, so items that
     * are not on screen are counted too.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.txtGroupName)).getText().toString());
        }
        return names;
    }

    /**
     * Reads membership from the database, not from the views, in the order getDeviceGroupFilter
     * returns.
     */
    private List<String> numbers(String groupId) {
        List<String> numbers = new ArrayList<>();
        for (Device device : DatabaseHelper.getInstance(app).getDeviceGroupFilter(groupId)) {
            numbers.add(device.getNumber());
        }
        return numbers;
    }

    /**
     * The row's checkbox; each click on it toggles that device's pick.
     */
    private static View check(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.chSelectDevice);
    }

}
