/*
 * Builds report data from the local database: per-area and per-road collection counts from
 * tbl_customer, per-area block/unblock order counts from tbl_block_unblock, and customer lists
 * filtered through greenDAO query builders. The summary methods run raw SQL on the session
 * database, read columns by alias into small holder classes, and close the cursor with use. The
 * list methods combine greenDAO conditions, which are ANDed on one builder. Six methods take an
 * area in which an empty string means all areas. getArea and getRoad list distinct area and pole
 * codes from tbl_block_unblock.
 */
package kh.com.e_water.spot_billing.logics

import kh.com.e_water.spot_billing.SendDataStatus
import kh.com.e_water.spot_billing.dao.CustomerDao
import kh.com.e_water.spot_billing.dao.DaoSession
import kh.com.e_water.spot_billing.models.Customer

import org.greenrobot.greendao.query.WhereCondition

class ReportLogic(_session: DaoSession) : DbLogic<Customer>(_session, Customer::class.java) {

    /**
     * One row of collectedSummary: an area code, its customer count and the sum of is_collected
     * for that area.
     */
    class ReportArea(var areaCode: String, var total: Int, var collected: Int)

    fun collectedSummary(area: String = ""): List<ReportArea> {
        val result = mutableListOf<ReportArea>()
        val sql = """
            SELECT
            	area,
            	COUNT(*) as total,
            	SUM(is_collected) as collected
            FROM tbl_customer
            WHERE area = @area OR @area = ''
            GROUP BY area
            ORDER BY area
        """.trimIndent()
        val cursor = _session.database.rawQuery(sql, arrayOf(area))
        /**
         * Indexes are looked up by alias, so they stay correct if the SELECT columns are
         * reordered.
         */
        val idxArea = cursor.getColumnIndex("area")
        val idxTotal = cursor.getColumnIndex("total")
        val idxCollected = cursor.getColumnIndex("collected")

        /**
         * use closes the cursor even when reading a row throws.
         */
        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    result.add(
                        ReportArea(
                            cr.getString(idxArea),
                            cr.getInt(idxTotal),
                            cr.getInt(idxCollected)
                        )
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }


    /**
     * Per-area block/unblock counts; the constructor order differs from the SELECT order, so the
     * values are read by column name, not by position.
     */
    class ReportUnBlock(
        var areaCode: String,
        var totalBlock: Int,
        var totalBlocked: Int,
        var totalUnblock: Int,
        var totalUnblocked: Int
    )

    fun unBlockSummary(area: String = ""): List<ReportUnBlock> {
        val result = mutableListOf<ReportUnBlock>()
        /**
         * totalBlock and totalUnblock count every order with ORDER_RELAY_STATUS 3 or 2.
         * totalBlocked and totalUnblocked count only the rows whose METER_RELAY_STATUS equals that
         * same value. For example, four rows with order status 3, two of them with meter status 3,
         * give totalBlock 4 and totalBlocked 2.
         */
        val sql = """
            SELECT
            	AREA_CODE,
            	SUM(CASE WHEN METER_RELAY_STATUS = 2 AND ORDER_RELAY_STATUS = 2 THEN 1 ELSE 0 END) as totalUnblocked,
            	SUM(CASE WHEN METER_RELAY_STATUS = 3 AND ORDER_RELAY_STATUS = 3 THEN 1 ELSE 0 END) as totalBlocked,
            	SUM(CASE WHEN ORDER_RELAY_STATUS = 2 THEN 1 ELSE 0 END) as totalUnblock,
            	SUM(CASE WHEN ORDER_RELAY_STATUS = 3 THEN 1 ELSE 0 END) as totalBlock
            FROM tbl_block_unblock
            WHERE AREA_CODE = @area OR @area = ''
            GROUP BY AREA_CODE
            ORDER BY AREA_CODE
        """.trimIndent()
        val cursor = _session.database.rawQuery(sql, arrayOf(area))
        val idxArea = cursor.getColumnIndex("AREA_CODE")
        val idxTotalUnblocked = cursor.getColumnIndex("totalUnblocked")
        val idxTotalBlock = cursor.getColumnIndex("totalBlock")
        val idxTotalUnblock = cursor.getColumnIndex("totalUnblock")
        val idxTotalBlocked = cursor.getColumnIndex("totalBlocked")

        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    // Arguments follow the ReportUnBlock parameter order: totalBlock,
                    // totalBlocked, totalUnblock, totalUnblocked.
                    result.add(
                        ReportUnBlock(
                            cr.getString(idxArea),
                            cr.getInt(idxTotalBlock),
                            cr.getInt(idxTotalBlocked),
                            cr.getInt(idxTotalUnblock),
                            cr.getInt(idxTotalUnblocked),
                        )
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }

    fun customerNonCollectUsage(area: String = ""): List<Customer> {
        // The raw condition '' = ? is true only when area is empty. whereOr joins it with the area
        // match, and greenDAO ANDs that pair with the Is_collected filter, giving uncollected
        // customers in the area, or in every area when area is "".
        var anyArea: WhereCondition = WhereCondition.StringCondition("'' = ?", area)
        return _session.customerDao.queryBuilder().where(CustomerDao.Properties.Is_collected.eq(false)).whereOr(CustomerDao.Properties.Area.eq(area), anyArea).list()
    }

    /**
     * Returns collected customers in the area, where empty means all. Each status filter is
     * skipped when it is SendDataStatus.ALL; otherwise it is ANDed onto the same builder.
     */
    fun customerCollected(ewaterStatus: SendDataStatus, bankStatus: SendDataStatus, area: String = ""): List<Customer> {
        var anyArea: WhereCondition = WhereCondition.StringCondition("'' = ?", area)
        var query = _session.customerDao.queryBuilder()
            .where(CustomerDao.Properties.Is_collected.eq(true)).whereOr(CustomerDao.Properties.Area.eq(area), anyArea)

        // select by Ewater status
        if (ewaterStatus != SendDataStatus.ALL) {
            // The column is compared with the status's value field, not with the enum itself.
            query = query.where(CustomerDao.Properties.Ewater_status.eq(ewaterStatus.value))
        }
        // select by bank status
        if (bankStatus != SendDataStatus.ALL) {
            query = query.where(CustomerDao.Properties.Bank_status.eq(bankStatus.value))
        }

        return query.list()
    }

    fun allCustomer() : List<Customer>{
        // Returns every customer row, unfiltered and in no set order.
        return _session.customerDao.queryBuilder().list()
    }

    /**
     * Field order is area, road, collected, total, and the constructor call below passes values in
     * that order.
     */
    data class AutoReadArea(val area: String, val road: Int, val collected: Int, val total: Int)

    fun autoReadAreaSummary(area: String = ""): List<AutoReadArea> {
        val result = mutableListOf<AutoReadArea>()
        /**
         * road counts distinct pole values, so it gives the number of roads in the area, not the
         * number of customers.
         */
        val sql = """
            SELECT
            	area,
            	COUNT(distinct pole) as road,
            	COUNT(*) as total,
            	SUM(is_collected) as collected
            FROM tbl_customer
            WHERE area = @area OR @area = ''
            GROUP BY area
            ORDER BY area
        """.trimIndent()
        val cursor = _session.database.rawQuery(sql, arrayOf(area))
        val idxArea = cursor.getColumnIndex("area")
        val idxRoad = cursor.getColumnIndex("road")
        val idxTotal = cursor.getColumnIndex("total")
        val idxCollected = cursor.getColumnIndex("collected")

        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    result.add(
                        AutoReadArea(
                            cr.getString(idxArea),
                            cr.getInt(idxRoad),
                            cr.getInt(idxCollected),
                            cr.getInt(idxTotal)
                        )
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }

    data class AutoReadRoad(val road: String, val collected: Int, val total: Int)

    fun autoReadRoadSummary(area: String = ""): List<AutoReadRoad> {
        val result = mutableListOf<AutoReadRoad>()
        /**
         * Rows are grouped by pole alone. With area empty, rows from different areas that share a
         * pole code merge into one road.
         */
        val sql = """
            SELECT
            	pole as road,
            	COUNT(*) as total,
            	SUM(is_collected) as collected
            FROM tbl_customer
            WHERE area = @area OR @area = ''
            GROUP BY pole
            ORDER BY pole
        """.trimIndent()
        val cursor = _session.database.rawQuery(sql, arrayOf(area))
        val idxRoad = cursor.getColumnIndex("road")
        val idxTotal = cursor.getColumnIndex("total")
        val idxCollected = cursor.getColumnIndex("collected")

        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    result.add(
                        AutoReadRoad(
                            cr.getString(idxRoad),
                            cr.getInt(idxCollected),
                            cr.getInt(idxTotal)
                        )
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }

    fun getArea(orderStatus: Int = 0) : List<String> {
        val result = mutableListOf<String>()
        // Returns the distinct non-empty area codes in tbl_block_unblock.
        val sql = """
            SELECT DISTINCT AREA_CODE FROM tbl_block_unblock WHERE AREA_CODE != '' ORDER BY AREA_CODE, POLE_CODE
        """.trimIndent()
        // The query has no placeholders, so null is passed for the bind arguments.
        val cursor = _session.database.rawQuery(sql, null)


        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    result.add(
                        cr.getString(0),
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }

    fun getRoad(orderStatus: Int = 0, area: String) : List<String> {
        val result = mutableListOf<String>()
        // orderStatus goes into the SQL text as an integer literal, while area is bound to ?. With
        // orderStatus 3 and area "A1", the result is the distinct poles of A1 that have status-3
        // rows. An empty area here matches only rows whose AREA_CODE is empty, not all areas.
        val sql = """
            SELECT DISTINCT POLE_CODE FROM tbl_block_unblock WHERE AREA_CODE = ? AND ORDER_RELAY_STATUS = $orderStatus ORDER BY POLE_CODE
        """.trimIndent()
        val cursor = _session.database.rawQuery(sql, arrayOf(area))


        cursor.use { cr ->
            if (cr.moveToFirst()) {
                do {
                    result.add(
                        cr.getString(0),
                    )
                } while (cr.moveToNext())
            }
        }

        return result
    }
}
