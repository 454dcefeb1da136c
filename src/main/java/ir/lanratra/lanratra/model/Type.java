/*
 * Mutable record for a type entry: a body text, a number, and texts for state 0 and state 1, with
 * an int id. The four-string constructor leaves the id at 0, while the other sets it. The
 * accessors copy values through unchanged.
 */
package ir.lanratra.lanratra.model;

public class Type {
    private int id;
    private String body, number, bodyState0, bodyState1;

    /**
     * Argument order is body, number, state 0 text, state 1 text. All four are Strings, so swapped
     * arguments still compile.
     */
    public Type(String body, String number, String bodyState0, String bodyState1) {
        this.body = body;
        this.number = number;
        this.bodyState0 = bodyState0;
        this.bodyState1 = bodyState1;
    }

    /**
     * Same order as the four-string constructor, preceded by the id.
     */
    public Type(int id, String body, String number, String bodyState0, String bodyState1) {
        this.id = id;
        this.body = body;
        this.number = number;
        this.bodyState0 = bodyState0;
        this.bodyState1 = bodyState1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBodyState0() {
        return bodyState0;
    }

    public void setBodyState0(String bodyState0) {
        this.bodyState0 = bodyState0;
    }

    public String getBodyState1() {
        return bodyState1;
    }

    public void setBodyState1(String bodyState1) {
        this.bodyState1 = bodyState1;
    }
}
