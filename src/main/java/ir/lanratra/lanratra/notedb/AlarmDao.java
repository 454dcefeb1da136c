/*
 * Declares an empty interface in the notedb package that defines no methods.
 */
package ir.lanratra.lanratra.notedb;

public interface AlarmDao {
}
