/*
 * Checks that the greenDAO relations resolve from stored ids. A customer, a currency, an invoice
 * and an invoice detail are inserted into a fresh database, the session cache is cleared, and the
 * customer is loaded again. The test then follows customer to invoice, invoice to currency and
 * details, and detail back to invoice.
 */
package kh.com.e_water.spot_billing.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import kh.com.e_water.spot_billing.models.Currency;
import kh.com.e_water.spot_billing.models.Customer;
import kh.com.e_water.spot_billing.models.Db;
import kh.com.e_water.spot_billing.models.Invoice;
import kh.com.e_water.spot_billing.models.InvoiceDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoSessionTest {
    @Test
    public void customerReadsItsInvoiceAndDetailsThroughRelations() {
        DaoSession session = new DaoMaster(new Db(RuntimeEnvironment.getApplication(), "t", null).getWritableDb()).newSession();
        Customer customer = new Customer();
        customer.setCustomer_id(7L);
        customer.setCustomer_code("C7");
        session.insert(customer);
        session.insert(new Currency(2L, "Riel", true, 0, "R", "KHR"));
        Invoice invoice = new Invoice();
        invoice.setCustomer_id(7L);
        invoice.setInvoice_no("INV7");
        // Currency id 2 matches the currency inserted above, which getCurrency later resolves to
        // KHR.
        invoice.setCurrency_id(2);
        session.insert(invoice);
        session.insert(new InvoiceDetail(null, 7, 0, 0, 10, 10, 1500, 0, 15000, "Water", false));
        // Clears the identity scope, so every object below is loaded through a query and not
        // handed back from the cache.
        session.clear();

        // unique() throws if more than one customer matches the code, so the test also shows that
        // the code C7 is stored once.
        Customer loaded = session.getCustomerDao().queryBuilder().where(CustomerDao.Properties.Customer_code.eq("C7")).unique();
        Invoice loadedInvoice = loaded.getInvoice();
        assertEquals("INV7", loadedInvoice.getInvoice_no());
        assertEquals("KHR", loadedInvoice.getCurrency().getCurrency_code());
        List<InvoiceDetail> details = loadedInvoice.getInvoice_details();
        assertEquals(1, details.size());
        assertEquals(15000, details.get(0).getAmount(), 0);
        assertEquals("INV7", details.get(0).getInvoice().getInvoice_no());
    }
}
