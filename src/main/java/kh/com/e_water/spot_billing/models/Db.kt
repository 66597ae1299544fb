/*
 * Opens the greenDAO database and, on upgrade, runs each listed migration whose version is above
 * the old version and at most the new one, ordered by MigrationComparator.
 */
package kh.com.e_water.spot_billing.models

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kh.com.e_water.spot_billing.dao.DaoMaster
import org.greenrobot.greendao.database.Database

class Db(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?) :
    DaoMaster.OpenHelper(context, name, factory) {

    interface Migration {
        val version: Int?
        fun runMigration(db: Database)
    }

    private val migrations = listOf<Migration>()

    override fun onUpgrade(db: Database, oldVersion: Int, newVersion: Int) {
        // Example: upgrading from 2 to 4 runs versions 3 and 4; a null version throws.
        migrations.sortedWith(MigrationComparator)
            .filter { it.version!! in (oldVersion + 1)..newVersion }
            .forEach { it.runMigration(db) }
    }
}
