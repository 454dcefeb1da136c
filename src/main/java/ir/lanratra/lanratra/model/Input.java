/*
 * Mutable record for one input of the device named by deviceNumber. It holds a body text and
 * number for its type, the texts used for state 0 and state 1, the current state text, and an int
 * active flag. The two constructors differ only in whether they set the id. The getters and
 * setters copy values without checking them.
 */
package ir.lanratra.lanratra.model;

public class Input {
    private int id;
    private String deviceNumber, bodyType, numberType, bodyState0Input, bodyState1Input, currentStateInput;
    /**
     * Stored exactly as given; nothing here limits it to particular values.
     */
    private int activeStateInput;

    /**
     * Parameter order: deviceNumber, bodyType, numberType, the two state texts, the current state,
     * then the active flag. Every parameter but the last is a String, so swapped string arguments
     * compile without error. The id stays 0.
     */
    public Input(String deviceNumber, String bodyType, String numberType, String bodyState0Input, String bodyState1Input, String currentStateInput, int activeStateInput) {
        this.deviceNumber = deviceNumber;
        this.bodyType = bodyType;
        this.numberType = numberType;
        this.bodyState0Input = bodyState0Input;
        this.bodyState1Input = bodyState1Input;
        this.currentStateInput = currentStateInput;
        this.activeStateInput = activeStateInput;
    }

    /**
     * Same order as the shorter constructor, preceded by the id.
     */
    public Input(int id, String deviceNumber, String bodyType, String numberType, String bodyState0Input, String bodyState1Input, String currentStateInput, int activeStateInput) {
        this.id = id;
        this.deviceNumber = deviceNumber;
        this.bodyType = bodyType;
        this.numberType = numberType;
        this.bodyState0Input = bodyState0Input;
        this.bodyState1Input = bodyState1Input;
        this.currentStateInput = currentStateInput;
        this.activeStateInput = activeStateInput;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public String getBodyState0Input() {
        return bodyState0Input;
    }

    public void setBodyState0Input(String bodyState0Input) {
        this.bodyState0Input = bodyState0Input;
    }

    public String getBodyState1Input() {
        return bodyState1Input;
    }

    public void setBodyState1Input(String bodyState1Input) {
        this.bodyState1Input = bodyState1Input;
    }

    /**
     * This value is held separately from bodyState0Input and bodyState1Input. Setting it does not
     * check that it matches either of them.
     */
    public String getCurrentStateInput() {
        return currentStateInput;
    }

    public void setCurrentStateInput(String currentStateInput) {
        this.currentStateInput = currentStateInput;
    }

    public int getActiveStateInput() {
        return activeStateInput;
    }

    public void setActiveStateInput(int activeStateInput) {
        this.activeStateInput = activeStateInput;
    }
}
