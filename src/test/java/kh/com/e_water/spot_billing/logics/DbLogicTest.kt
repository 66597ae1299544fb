/*
 * Covers DbLogic imports and exports. Importing a package replaces its tables, and a failing
 * section rolls the whole import back. Exporting with true returns collected readings, and
 * exporting with false returns block rows. The last steps serialize an upload through the app's
 * Retrofit converter and check the JSON it would send.
 */
package kh.com.e_water.spot_billing.logics

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.TestSupport
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.RootDb
import kh.com.e_water.spot_billing.rest.IRestClient
import kh.com.e_water.spot_billing.rest.RequestUpload
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DbLogicTest {
    private val session get() = App.instance.session!!

    @Test
    fun importReplacesTheTablesOfAPackage() {
        assertEquals(5, TestSupport.importSample())
        assertEquals(3, session.customerDao.count())
        // A second import of the same package replaces the rows rather than adding to them.
        TestSupport.importSample()
        session.clear()
        // Three customers after two imports: the second import replaced the rows, it did not add
        // to them.
        assertEquals(3, session.customerDao.count())
        val c = CustomerLogic(session).findByCustomerId(102)
        // Parsed in the default time zone, the same zone the stored date is compared in.
        assertEquals(SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse("30-10-2026 09:00:00"), c.last_collect_usage_date)
        assertEquals(3000.0, c.invoice.last_due_amount, 0.0)
        assertEquals("KHR", c.invoice.currency.currency_code)
        assertEquals(listOf(1500.0, 2000.0), c.price.price_details.map { it.rate })
        assertEquals("Meter rental", c.customer_service_charges.single().charge_description)
        assertEquals(10.0, CustomerLogic(session).findByCustomerId(103).discount.discount_value, 0.0)
        assertEquals(2, session.unBlockCustomerDao.count())
        assertEquals("SWU", DbLogic(session, Customer::class.java).company().bank_payment_code)
    }

    @Test
    fun importRollsBackWhenASectionFails() {
        TestSupport.importSample()
        // A price section without its companion lists throws after the company table was replaced.
        val broken = GsonBuilder().create().fromJson("""{"company":[],"price":[]}""", RootDb::class.java)
        try {
            DbLogic(session, Customer::class.java).importData(listOf(broken))
            // The import must throw; if it returns normally, the test fails here.
            fail()
        } catch (e: NullPointerException) {
        }
        assertEquals(1, session.companyDao.count())
        // The counts equal the sample's, so the company table replaced before the failure was
        // restored too.
        assertEquals(2, session.priceDetailDao.count())
    }

    @Test
    fun importKeepsTheInvoiceDetailsOfAPackage() {
        // The invoice section is empty, but the detail row in the same package must survive the
        // invoice table's replacement.
        val pkg = GsonBuilder().create().fromJson("""{"invoice":[],"invoice_detail":[{"customer_id":102,"amount":3000}]}""", RootDb::class.java)
        DbLogic(session, Customer::class.java).importData(listOf(pkg))
        assertEquals(listOf(3000.0), session.invoiceDetailDao.loadAll().map { it.amount })
    }

    @Test
    fun exportSendsCollectedReadingsAndBlockRows() {
        TestSupport.importSample()
        val logic = CustomerLogic(session)
        // 127 - 112 = 15 units for customer 101, saved, so it counts as collected.
        logic.calculateTotalAmount(logic.findByCustomerId(101), 127.0, false, false, null, null, save = true)

        val usage = DbLogic(session, Customer::class.java).exportData(true)
        assertEquals(listOf(101L), usage.customer.map { it.customer_id })
        assertEquals(127.0, usage.invoice.single().end_usage, 0.0)
        // 10 × 1500, 5 × 2000 and the 500 fee, which add up to the 25500 checked as settle_amount
        // below.
        assertEquals(listOf(15000.0, 10000.0, 500.0), usage.invoice_detail.map { it.amount })
        assertTrue(usage.block_unblock.isEmpty())
        val block = DbLogic(session, Customer::class.java).exportData(false)
        assertEquals(listOf(1L, 2L), block.block_unblock.map { it.ID })
        assertTrue(block.invoice.isEmpty())

        // The upload body as the app's Retrofit client writes it.
        val body = IRestClient.newInstance().requestBodyConverter<RequestUpload>(RequestUpload::class.java, arrayOf<Annotation>(), arrayOf<Annotation>())
            .convert(RequestUpload("db", false, usage))!!
        val json = JsonParser.parseString(Buffer().also { body.writeTo(it) }.readUtf8()).asJsonObject
        assertEquals("db", json["destination_id"].asString)
        val data = json["data"].asJsonObject
        // The usage object holds detail rows, but the converter leaves the invoice_detail key out
        // of the body.
        assertFalse(data.has("invoice_detail"))
        val customer = data["customer"].asJsonArray[0].asJsonObject
        assertTrue(customer["is_collected"].asBoolean)
        // Dates are written as dd-MM-yyyy HH:mm:ss.
        assertEquals("30-10-2026 09:00:00", customer["last_collect_usage_date"].asString)
        val invoice = data["invoice"].asJsonArray[0].asJsonObject
        assertEquals(25500.0, invoice["settle_amount"].asDouble, 0.0)
        assertEquals("31-12-2026 00:00:00", invoice["due_date"].asString)
        // Two price_detail rows plus one extra_charge row.
        assertEquals(3, data["price_detail"].asJsonArray.size() + data["extra_charge"].asJsonArray.size())
    }
}
