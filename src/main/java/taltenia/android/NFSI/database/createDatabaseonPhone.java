/*
 * Declares an empty class in the database package, with no members.
 */
package taltenia.android.NFSI.database;

public class createDatabaseonPhone {
}
