/*
 * Mutable record for one output of the device named by deviceNumber. It holds a body text and
 * number for its type, the texts for state 0 and state 1, and the current state text. One
 * constructor sets the id and the other leaves it at 0. The getters and setters pass values
 * through unchanged.
 */
package ir.lanratra.lanratra.model;

public class Output {

    private int id;
    /**
     * All six are text; nothing here parses them or ties the current state to either state text.
     */
    private String deviceNumber, bodyType, numberType, bodyState0Output, bodyState1Output, currentStateOutput;

    /**
     * Order is id, deviceNumber, bodyType, numberType, state 0 text, state 1 text, then current
     * state. The six strings can be swapped without a compile error.
     */
    public Output(int id, String deviceNumber, String bodyType, String numberType, String bodyState0Output, String bodyState1Output, String currentStateOutput) {
        this.id = id;
        this.deviceNumber = deviceNumber;
        this.bodyType = bodyType;
        this.numberType = numberType;
        this.bodyState0Output = bodyState0Output;
        this.bodyState1Output = bodyState1Output;
        this.currentStateOutput = currentStateOutput;
    }

    /**
     * Same order without the id, which therefore stays 0.
     */
    public Output(String deviceNumber, String bodyType, String numberType, String bodyState0Output, String bodyState1Output, String currentStateOutput) {
        this.deviceNumber = deviceNumber;
        this.bodyType = bodyType;
        this.numberType = numberType;
        this.bodyState0Output = bodyState0Output;
        this.bodyState1Output = bodyState1Output;
        this.currentStateOutput = currentStateOutput;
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

    public String getBodyState0Output() {
        return bodyState0Output;
    }

    public void setBodyState0Output(String bodyState0Output) {
        this.bodyState0Output = bodyState0Output;
    }

    public String getBodyState1Output() {
        return bodyState1Output;
    }

    public void setBodyState1Output(String bodyState1Output) {
        this.bodyState1Output = bodyState1Output;
    }

    /**
     * Returned exactly as last set, never recomputed from the two state texts.
     */
    public String getCurrentStateOutput() {
        return currentStateOutput;
    }

    public void setCurrentStateOutput(String currentStateOutput) {
        this.currentStateOutput = currentStateOutput;
    }
}
