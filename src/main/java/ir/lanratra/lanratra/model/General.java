/*
 * Mutable record for one numbered entry. It holds default output and input values in a general,
 * home and industrial variant, plus four state strings: alarm error, power, battery and device id.
 * Both constructors take the same eleven strings in the same order; only one of them also sets the
 * id. The getters and setters copy values straight through, with no parsing, validation or null
 * handling.
 */
package ir.lanratra.lanratra.model;

public class General {
    /**
     * Stays 0 unless given by the twelve-argument constructor or by setId.
     */
    private int id;
    /**
     * Every value is stored as text, so callers compare and convert these strings themselves.
     * Nothing here links the general, home and industrial variants to each other.
     */
    private String number, defaultOutput, defaultHomeOutput, defaultIndustrialOutput, defaultInput, defaultHomeInput,
            defaultIndustrialInput, stateAlarmError, statePower, stateBattery, stateIdDevice;

    /**
     * The argument order follows the field declaration: number, the three outputs, the three
     * inputs, then alarm error, power, battery and device id. Because every argument after id is a
     * String, swapping two of them compiles silently and stores values in the wrong fields.
     */
    public General(int id, String number, String defaultOutput, String defaultHomeOutput, String defaultIndustrialOutput, String defaultInput, String defaultHomeInput, String defaultIndustrialInput, String stateAlarmError, String statePower, String stateBattery, String stateIdDevice) {
        this.id = id;
        this.number = number;
        this.defaultOutput = defaultOutput;
        this.defaultHomeOutput = defaultHomeOutput;
        this.defaultIndustrialOutput = defaultIndustrialOutput;
        this.defaultInput = defaultInput;
        this.defaultHomeInput = defaultHomeInput;
        this.defaultIndustrialInput = defaultIndustrialInput;
        this.stateAlarmError = stateAlarmError;
        this.statePower = statePower;
        this.stateBattery = stateBattery;
        this.stateIdDevice = stateIdDevice;
    }

    /**
     * Same order as the full constructor minus the leading id, which therefore remains 0.
     */
    public General(String number, String defaultOutput, String defaultHomeOutput, String defaultIndustrialOutput, String defaultInput, String defaultHomeInput, String defaultIndustrialInput, String stateAlarmError, String statePower, String stateBattery, String stateIdDevice) {
        this.number = number;
        this.defaultOutput = defaultOutput;
        this.defaultHomeOutput = defaultHomeOutput;
        this.defaultIndustrialOutput = defaultIndustrialOutput;
        this.defaultInput = defaultInput;
        this.defaultHomeInput = defaultHomeInput;
        this.defaultIndustrialInput = defaultIndustrialInput;
        this.stateAlarmError = stateAlarmError;
        this.statePower = statePower;
        this.stateBattery = stateBattery;
        this.stateIdDevice = stateIdDevice;
    }

    /**
     * The state accessors are listed before the others but behave the same, each reading or
     * writing exactly its own field.
     */
    public String getStatePower() {
        return statePower;
    }

    public void setStatePower(String statePower) {
        this.statePower = statePower;
    }

    public String getStateBattery() {
        return stateBattery;
    }

    public void setStateBattery(String stateBattery) {
        this.stateBattery = stateBattery;
    }

    public String getStateIdDevice() {
        return stateIdDevice;
    }

    public void setStateIdDevice(String stateIdDevice) {
        this.stateIdDevice = stateIdDevice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDefaultOutput() {
        return defaultOutput;
    }

    public void setDefaultOutput(String defaultOutput) {
        this.defaultOutput = defaultOutput;
    }

    public String getDefaultHomeOutput() {
        return defaultHomeOutput;
    }

    public void setDefaultHomeOutput(String defaultHomeOutput) {
        this.defaultHomeOutput = defaultHomeOutput;
    }

    public String getDefaultIndustrialOutput() {
        return defaultIndustrialOutput;
    }

    public void setDefaultIndustrialOutput(String defaultIndustrialOutput) {
        this.defaultIndustrialOutput = defaultIndustrialOutput;
    }

    public String getDefaultInput() {
        return defaultInput;
    }

    public void setDefaultInput(String defaultInput) {
        this.defaultInput = defaultInput;
    }

    public String getDefaultHomeInput() {
        return defaultHomeInput;
    }

    public void setDefaultHomeInput(String defaultHomeInput) {
        this.defaultHomeInput = defaultHomeInput;
    }

    public String getDefaultIndustrialInput() {
        return defaultIndustrialInput;
    }

    public void setDefaultIndustrialInput(String defaultIndustrialInput) {
        this.defaultIndustrialInput = defaultIndustrialInput;
    }

    public String getStateAlarmError() {
        return stateAlarmError;
    }

    public void setStateAlarmError(String stateAlarmError) {
        this.stateAlarmError = stateAlarmError;
    }
}
