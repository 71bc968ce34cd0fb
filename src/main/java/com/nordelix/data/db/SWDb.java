/*
 * Names the database "swdb" at version 2 through its annotation and holds no code.
 */
package com.nordelix.data.db;

import nl.thecapitals.datalayerlib.database.annotations.DbName;

@DbName(name = "swdb", version = 2)
public class SWDb {
}
