/*
 * Names the database file, fixes its schema version and declares the table-creation contract.
 */
package com.brivirio.util.db;

public interface DatabaseCreator {
    public final static String DB_NAME = "brivirio";
    public final static int DB_VERSION = 4;

    public String[] getCreateTablesStmt();
}
