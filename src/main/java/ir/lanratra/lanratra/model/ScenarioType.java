/*
 * Pairs an id with a title; only the title can be read back.
 */
package ir.lanratra.lanratra.model;

public class ScenarioType {
    private int id;
    private String title;

    public ScenarioType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
