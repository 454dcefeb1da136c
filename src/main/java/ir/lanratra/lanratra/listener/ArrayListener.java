/*
 * Callbacks for deleting or adding at an index, or deleting with input text.
 */
package ir.lanratra.lanratra.listener;

public interface ArrayListener {
    void delete(int index);

    void deleteDevice(int index, String input);

    void add(int index);

}
