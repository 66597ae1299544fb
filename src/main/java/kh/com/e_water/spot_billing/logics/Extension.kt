/*
 * Provides the shared helpers of a water-billing app: text formatting of meter codes, usage, water
 * pressure, money and dates; opening invoice and meter dialogs; turning an invoice layout into a
 * printable bitmap; usage arithmetic that allows for meter rollover; and usage-history strings and
 * battery levels. When building an invoice, printLayout(context, company) inflates the layout,
 * fills every field through the formatters, attaches list adapters, then measures and lays out the
 * panel. It then hands the panel to getScreenBitmap, which scales it according to the stored
 * invoice-template preference. The plain top-level forms at the end only forward to the extension
 * forms.
 */
package kh.com.e_water.spot_billing.logics

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Environment
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.InvoiceDetailRecyclerAdapter
import kh.com.e_water.spot_billing.InvoiceFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.auto_read.AutoReadInputUsageDialog
import kh.com.e_water.spot_billing.auto_read.AutoReadMeterInfoDialog
import kh.com.e_water.spot_billing.models.Company
import kh.com.e_water.spot_billing.models.Currency
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.HistoryUsage
import kh.com.e_water.spot_billing.models.LoraMeter

import kh.com.e_water360.formatMeter as formatMeter360
import kh.com.e_water360.isMatch as isMatch360

import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

@Suppress("SpellCheckingInspection")
fun String.formatMeter(): String {
    // Forwards to the imported formatMeter of kh.com.e_water360, used here under an alias, so both
    // packages format meter codes the same way.
    return this.formatMeter360()
}
@Suppress("SpellCheckingInspection")
fun String.formatCustomer(): String {
    // Left-pads with zeros to six characters, e.g. "42" becomes "000042"; a string already six or
    // more characters long is returned unchanged.
    return this.padStart(6,'0')
}

fun Double.formatUsage(): String {
    // Floors before formatting so that %.0f never rounds up: 1234.9 gives "1,234 m³". Negative
    // values floor away from zero, so -1.5 gives "-2 m³".
    return String.format(Locale.US, "%,.0f m³", Math.floor(this))
}

fun Double.formatUsageNumber(): Int {
    // After flooring, toInt drops the fraction; values outside the Int range clamp to
    // Int.MIN_VALUE or Int.MAX_VALUE, and NaN becomes 0.
    return Math.floor(this).toInt()
}

fun Double.formatDigitUsage(): String {
    // Keeps two decimals and lets the formatter round, e.g. 3.456 gives "3.46 m³", unlike
    // formatUsage, which floors.
    return String.format(Locale.US, "%,.2f m³", this)
}

fun Float.formatWaterPressure(): String {
    return String.format(Locale.US, "%,.2f bar", this)
}

fun Double.formatNumber(): String {
    return String.format(Locale.US, "%,.2f", this)
}

/**
 * The amount is first cut down by formatCurrency and then printed. Currency id 1 shows no decimals
 * and any other shows two, e.g. 12.349 with two digits after the decimal becomes 12.34, followed
 * directly by the sign.
 */
fun Double.formatStringRoundCurrency(currency: Currency): String {
    return if (currency.currency_id != 1L) {
        String.format(Locale.US,"%,.2f%s",formatCurrency(currency), currency.currency_sign)
    } else {
        String.format(Locale.US,"%,.0f%s", formatCurrency(currency), currency.currency_sign)
    }
}

@Suppress("DEPRECATION")
fun Double.formatStringRoundCurrencyCode(currency: Currency): String {
    // Same truncation and decimal rule as the sign variant above, but the currency code comes
    // first and is separated by a space, e.g. "USD 12.34".
    return if (currency.currency_id != 1L) {
        String.format(Locale.US,"%s %,.2f",currency.currency_code,formatCurrency(currency))
    } else {
        String.format(Locale.US,"%s %,.0f",currency.currency_code,formatCurrency(currency))
    }
}

fun Double.formatStringCurrency(currency: Currency): String {
    // Unlike formatStringRoundCurrency, the amount is not truncated first, so the formatter
    // rounds: 1500.6 with currency id 1 prints "1,501" plus the sign.
    return if (currency.currency_id != 1L) {
        String.format(Locale.US,"%,.2f%s",this, currency.currency_sign)
    } else {
        String.format(Locale.US,"%,.0f%s", this, currency.currency_sign)
    }
}

fun Double.formatStringRoundCurrency(): String {
    // Two decimals with thousands separators and no currency, e.g. 1234.5 gives "1,234.50".
    return String.format(Locale.US,"%,.2f",this)
}

fun Date.formatShortDate(): String {
    // Creates a new SimpleDateFormat on every call, because that class keeps internal state and
    // must not be shared between threads; it uses the device's default time zone.
    return SimpleDateFormat("dd-MM-yyyy", Locale.US).format(this)
}

fun Date.formatMonthDate(): String {
    return SimpleDateFormat("MM-yyyy", Locale.US).format(this)
}

fun Date.formatLongDate(): String {
    return SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(this)
}

// Truncates (not rounds) to the currency's number of decimal digits
fun Double.formatCurrency(currency: Currency): Double {
    // Example with two decimal digits: 12.349 × 100 = 1234.9, floored to 1234, times 0.01 gives
    // 12.34. Because floor goes toward negative infinity, -1.234 becomes -1.24; with zero digits
    // the result is the floored whole number.
    return floor(this * 10.0.pow(currency.digits_after_decimal)) * 10.0.pow(-1.0 * currency.digits_after_decimal)
}

fun Customer.showPrintDialog(fragment: Fragment, requestCode: Int, isPrint: Boolean) {
    val invoiceFragment = InvoiceFragment.newInstance(this.customer_id, isPrint, false)
    invoiceFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
    // The target fragment receives the dialog's result under requestCode; if the fragment is no
    // longer attached to an activity, nothing is shown.
    invoiceFragment.setTargetFragment(fragment, requestCode)
    fragment.activity?.supportFragmentManager?.let {
        invoiceFragment.show(
            it, invoiceFragment.tag
        )
    }
}

fun Customer.showPrintDialog(context: Context) {
    val dialog = InvoiceFragment.newInstance(this.customer_id, false, false)
    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
    // The context must be an AppCompatActivity, otherwise the cast throws ClassCastException.
    dialog.show( (context as AppCompatActivity).supportFragmentManager, dialog.tag)
}

fun Customer.inFo(customer: Customer) {
    customer.loraMeter.status
}
fun Customer.showLoraMeter(customer: Customer, context: Context) {
    // The dialog shows the customer passed as the argument, not the receiver.
    AutoReadMeterInfoDialog.newInstance(customer).apply {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialog)
        show( (context as AppCompatActivity).supportFragmentManager, tag)
    }
}

fun Customer.showInputUsageDialog(context: Context, fragment: Fragment) {
    AutoReadInputUsageDialog.newInstance(this).apply {
        // The fragment gets the dialog's result under AutoReadInputUsageDialog.REQUEST_CODE; the
        // context must be an AppCompatActivity.
        setTargetFragment(fragment, AutoReadInputUsageDialog.REQUEST_CODE)
        show( (context as AppCompatActivity).supportFragmentManager, tag)
    }
}

fun Customer.printLayout(printLayout: View, context: Context): Bitmap {
    // The view must already be measured and laid out, because getScreenBitmap creates its bitmap
    // from the view's width and height, and Bitmap.createBitmap throws on a size of zero.
    return getScreenBitmap(printLayout, context.resources.getInteger(R.integer.print_width), context)

}

@SuppressLint("InflateParams")
fun Customer.printLayout(context: Context, company: Company): Bitmap {
    val layoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater
    val defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    val preprintedKey = context.getString(R.string.pref_invoice_template)
    val preprintedDefVal = context.getString(R.string.standard_inv)
    defaultSharedPref.getString(preprintedKey, preprintedDefVal)
    val printLayout =  layoutInflater.inflate(R.layout.fragment_invoice_constrain_general, null)
    // Throws NullPointerException if the application has no session.
    val mCustomerLogic = CustomerLogic((context.applicationContext as App).session!!)

    // Looks up the customer again by the invoice's customer id; only its history_usage is used, to
    // fill the usage-history line.
    val cus = mCustomerLogic.findByCustomerId(this.invoice.customer_id)

    val txtNote = printLayout.findViewById<TextView>(R.id.txtNote)
    val txtBank = printLayout.findViewById<TextView>(R.id.txtBank)
    val panelInvoice = printLayout.findViewById<LinearLayout>(R.id.layoutView)

    val imgLogo = printLayout.findViewById<ImageView>(R.id.imgLogo)
    val txtCompany = printLayout.findViewById<TextView>(R.id.txtCompany)
    val txtPhone = printLayout.findViewById<TextView>(R.id.txtCompanyPhone)
    val txtAddress = printLayout.findViewById<TextView>(R.id.txtCompanyAddress)
    val txtStartPayDate = printLayout.findViewById<TextView>(R.id.txtStartPayDate)
    val txtDueDate = printLayout.findViewById<TextView>(R.id.txtDueDate)
    val txtCustomerCode = printLayout.findViewById<TextView>(R.id.txtCustomerCode)
    val txtInvoiceNo = printLayout.findViewById<TextView>(R.id.txtInvoiceNo)
    val txtCustomerName = printLayout.findViewById<TextView>(R.id.txtCustomer)
    val txtMeterCode = printLayout.findViewById<TextView>(R.id.txtMeterCode)
    val txtInvoiceMonth = printLayout.findViewById<TextView>(R.id.txtInvoiceMonth)
    val txtStartDate = printLayout.findViewById<TextView>(R.id.txtStartDate)
    val txtEndDate = printLayout.findViewById<TextView>(R.id.txtEndDate)
    val txtPole = printLayout.findViewById<TextView>(R.id.txtPole)
    val txtBox = printLayout.findViewById<TextView>(R.id.txtBox)
    val txtCusAddress = printLayout.findViewById<TextView>(R.id.txtAddress)
    val txtLastDueAmount = printLayout.findViewById<TextView>(R.id.txtLastDueAmount)
    val txtPrevUsage = printLayout.findViewById<TextView>(R.id.txtStart)
    val txtCurrentUsage = printLayout.findViewById<TextView>(R.id.txtEnd)
    val txtUsage = printLayout.findViewById<TextView>(R.id.txtUsage)
    val txtGrandTotalAmount = printLayout.findViewById<TextView>(R.id.txtGrandTotalAmount)
    val txtSettleAmount = printLayout.findViewById<TextView>(R.id.txtSettleAmount)
    val txtTotalAmount = printLayout.findViewById<TextView>(R.id.txtTotalAmount)
    val txtReadAmount = printLayout.findViewById<TextView>(R.id.txtReadAmount)
    val txtQrCustomerCode1 = printLayout.findViewById<TextView>(R.id.txtCustomerCodeB)
    val txtQrCustomerName1 = printLayout.findViewById<TextView>(R.id.txtCustomerB)
    val txtQrInvoiceMonth1 = printLayout.findViewById<TextView>(R.id.txtInvoiceMonthB)
    val txtQrPole1 = printLayout.findViewById<TextView>(R.id.txtPoleB)
    val txtQrBox1 = printLayout.findViewById<TextView>(R.id.txtBoxB)
    val txtQrDueDate1 = printLayout.findViewById<TextView>(R.id.txtDueDateB)
    val txtQrSettleAmount1 = printLayout.findViewById<TextView>(R.id.txtSettleAmountB)
    val txtQRPrintedDate = printLayout.findViewById<TextView>(R.id.txtPrintDate)
    val txtQrPrintedDate1 = printLayout.findViewById<TextView>(R.id.txtPrintDateA)
    val txtUsageHistory = printLayout.findViewById<TextView>(R.id.txtUsageHistory)
    val listUsage = printLayout.findViewById<RecyclerView>(R.id.listUsage)
    val listCharge = printLayout.findViewById<RecyclerView>(R.id.listService)
    val listBank = printLayout.findViewById<RecyclerView>(R.id.listBank)
    // With a bank payment code "ABC" and customer code "000123" the result is "ABC-000123";
    // without a bank code it is the customer code alone. Both printed copies wrap it in asterisks.
    var companyCode = if (company.bank_payment_code.isNullOrEmpty()) this.customer_code else company.bank_payment_code + "-" + this.customer_code

    // Splits the invoice lines by invoice_item_id: lines with id ≤ 0 go to the usage list and are
    // summed into txtTotalAmount, while positive ids go to the charge list.
    val listDetail = this.invoice.invoice_details.filter { t -> t.invoice_item_id <= 0}.toMutableList()
    val listItem = this.invoice.invoice_details.filter { t -> t.invoice_item_id > 0}.toMutableList()

    panelInvoice.layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

    // Decodes the Base64 logo; if the bytes are not a decodable image, decodeByteArray returns
    // null and the image view ends up empty.
    val imageAsBytes = Base64.decode(company.logo, Base64.DEFAULT)
    imgLogo.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size))
    txtCompany.text = company.company_name
    txtPhone.text = company.phone
    txtAddress.text = company.address

    if(company.note.isNullOrEmpty()){
        txtNote.visibility = View.GONE
    }

    val text = context.getString(R.string.note)
    // The underline and bold-italic cover the heading except its last two characters, e.g. a
    // six-character heading styles characters 0–3. The heading must be at least two characters
    // long, or setSpan gets a negative end.
    val boldIndex = text.length - 2
    val notes = context.getString(R.string.note) + "\n" + company.note

    val ss = SpannableString(notes)
    ss.setSpan(UnderlineSpan(), 0, boldIndex, 0)
    ss.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, boldIndex, 0)

    txtNote.text = ss
    txtInvoiceNo.text = this.invoice.invoice_no
    txtCustomerCode.text = "*$companyCode*"
    txtCustomerName.text = this.customer_name
    txtMeterCode.text = this.meter_code
    txtPole.text = this.pole
    txtBox.text = this.box
    txtCusAddress.text = this.address
    txtInvoiceMonth.text = this.invoice.invoice_date.formatMonthDate()
    txtStartDate.text = this.invoice.start_date.formatShortDate()
    txtEndDate.text = this.invoice.end_date.formatShortDate()
    txtLastDueAmount.text =  this.invoice.last_due_amount.formatStringCurrency(this.invoice.currency)
    txtPrevUsage.text = this.invoice.start_usage.formatUsage()
    txtCurrentUsage.text = this.invoice.end_usage.formatUsage()
    txtUsage.text = this.invoice.total_usage.formatUsage()
    // This total covers only the usage lines, so it can differ from the grand total, which is
    // taken as it stands from invoice.total_amount.
    var totalAmountDetail = 0.0
    for (invoiceDetail in listDetail) {
        totalAmountDetail += invoiceDetail.amount
    }
    txtTotalAmount.text = totalAmountDetail.formatStringCurrency(this.invoice.currency)
    txtGrandTotalAmount.text = this.invoice.total_amount.formatStringCurrency(this.invoice.currency)
    txtStartPayDate.text = this.invoice.start_pay_date.formatShortDate()
    txtDueDate.text = this.invoice.due_date.formatShortDate()
    txtSettleAmount.text = this.invoice.settle_amount.formatStringCurrency(this.invoice.currency)
    // A non-empty history shows at most six records; the other branch passes 0, and
    // formatHistoryUsageforInv returns an empty string for empty history anyway.
    if (cus.history_usage.history_usage != "") {
        txtUsageHistory.text = cus.history_usage?.let { it.formatHistoryUsageforInv(6) }
    } else {
        txtUsageHistory.text = cus.history_usage?.let { it.formatHistoryUsageforInv(0) }
    }

    // Repeats the key fields in the second section of the layout (ids ending in B), using the same
    // asterisk-wrapped code and amounts as above.
    txtQrCustomerCode1.text = "*$companyCode*"
    txtQrCustomerName1.text = this.customer_name
    txtQrInvoiceMonth1.text = this.invoice.invoice_date.formatMonthDate()
    txtQrPole1.text = this.pole
    txtQrBox1.text = this.box
    txtQrDueDate1.text = this.invoice.due_date.formatShortDate()
    txtQrSettleAmount1.text = this.invoice.settle_amount.formatStringCurrency(this.invoice.currency)

    val khmerNo = ReadNumber()
    // The settle amount is also written out by ReadNumber.readKhmer, in parentheses and followed
    // by the currency name.
    txtReadAmount.text = "(" + khmerNo.readKhmer(this.invoice.settle_amount) + this.invoice.currency.currency_name + ")"
    // Each printed-date field reads the clock separately, so the two values can differ by a second
    // if the clock ticks between the calls.
    txtQRPrintedDate.text = context.resources.getString(R.string.printed_date) + Calendar.getInstance().time.formatLongDate()
    txtQrPrintedDate1.text = context.resources.getString(R.string.printed_date) + Calendar.getInstance().time.formatLongDate()

    val usageAdapter = InvoiceDetailRecyclerAdapter(listDetail)
    val chargeAdapter = InvoiceDetailRecyclerAdapter(listItem)
    listUsage.adapter = usageAdapter
    listCharge.adapter = chargeAdapter

    // bank_partner is a comma-separated list of codes; logos keep that order, and codes not found
    // in the resource array are skipped, e.g. "A,B,X" with X unknown yields two logos.
    val banks = company.bank_partner.split(",")
    val bankList = context.resources?.getStringArray(R.array.bank_partner_code)
    val bankDrawable = context.resources?.obtainTypedArray(R.array.bank_partner_drawable)
    // bank code -> logo, matched by position in the two resource arrays
    val drawables = bankList?.withIndex()?.associate {
        Pair(it.value, bankDrawable?.getDrawable(it.index))
    }
    val listDrawable = mutableListOf<Drawable>()
    banks.forEach { bank ->
        drawables?.get(bank)?.also {
            listDrawable.add(it)
        }
    }
    val bankAdapter = InvoiceFragment.BankAdapter(listDrawable)
    listBank.adapter =  bankAdapter
    // rem(4) is always between 0 and 3, so max(…, 4) always yields four columns, e.g. six logos
    // give 6 % 4 = 2, then max(2, 4) = 4.
    val span = max(listDrawable.size.rem(4),4)
    listBank.layoutManager = StaggeredGridLayoutManager(span,StaggeredGridLayoutManager.VERTICAL)

    printLayout.isDrawingCacheEnabled = true
    panelInvoice.isDrawingCacheEnabled = true
    // Measures at the exact invoice width from the dimension resource with an unspecified height,
    // so the panel takes the full height of its content. The layout call that follows sets real
    // bounds; without it the panel's width and height stay 0, and getScreenBitmap could not create
    // a bitmap.
    panelInvoice.measure(
        View.MeasureSpec.makeMeasureSpec(context.resources.getDimensionPixelSize(R.dimen.layout_inv_width), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )

    panelInvoice.layout(0, 0, panelInvoice.measuredWidth, panelInvoice.measuredHeight)
    return getScreenBitmap(panelInvoice, context.resources.getInteger(R.integer.print_width), context)
}

fun getScreenBitmap(v: View, width: Int, context: Context): Bitmap {
    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
    val preprintedKey = context.getString(R.string.pref_invoice_template)
    val preprintedDefVal = context.getString(R.string.standard_inv)
    val preprinted = sharedPref.getString(preprintedKey, preprintedDefVal)

    // Renders the view at its laid-out size; the background, or white if there is none, is painted
    // first so that transparent areas print white.
    val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    v.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
    v.draw(canvas)

    // The general template keeps the aspect ratio; other templates use a fixed print height
    val ratio = bitmap.width.toFloat() / bitmap.height.toFloat()
    // For example, a 600×900 view with print width 384 has a ratio of 0.667, giving height 576
    // under the general template; any other template gets the print_height resource whatever the
    // ratio.
    val newBitmap = Bitmap.createScaledBitmap(
        bitmap, width,
            if(preprinted == context.getString(R.string.general_inv)) Math.round(width / ratio) else context.resources.getInteger(R.integer.print_height)
        , true
    )
    // Compressing to JPEG at quality 100 and decoding again returns a new bitmap decoded from JPEG
    // data, which has no alpha channel.
    val stream = ByteArrayOutputStream()
    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
}

fun saveBitmap(bitmap: Bitmap) {
    // Writes to screenshot.jpg at the root of external storage, replacing any earlier file;
    // failures are logged under tag "GREC" and not rethrown.
    val file = File(Environment.getExternalStorageDirectory(), "/screenshot.jpg")
    try {
        val fos = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
    } catch (e: FileNotFoundException) {
        Log.e("GREC", e.message, e)
    } catch (e: IOException) {
        Log.e("GREC", e.message, e)
    }

}

fun Customer.calculateUsage(end_usage: Double, is_new_cycle: Boolean = false): Double {
    // Normal case: floor(end) − start, e.g. start 120 and end 135.8 give 15. The start reading
    // itself is not floored.
    return if (!is_new_cycle) {
        floor(end_usage) - this.invoice.start_usage
    } else {
        // Meter rolled over: count up to the largest value with the same number of digits, then on from zero
        val maxStart = if (this.invoice.start_usage > 0) 10.0.pow(
            floor(
                log10(
                    this.invoice.start_usage
                )
            ) + 1
        ) - 1 else 0.0
        // Worked rollover: start 9950 has four digits, so maxStart = 10^4 − 1 = 9999; end 30 gives
        // 9999 − 9950 + 30 + 1 = 80. A start of 0 gives maxStart 0, so the usage is floor(end) +
        // 1.
        maxStart - this.invoice.start_usage + floor(end_usage) + 1
    }
}

fun Customer.isNewCycle(end_usage: Double): Boolean {
    // Only a reading strictly lower than the invoice's start usage counts as a rollover; an equal
    // reading does not.
    return end_usage < this.invoice.start_usage
}

@SuppressLint("SimpleDateFormat")
fun HistoryUsage.formatHistoryUsage(months: Int): String {
    // Records are separated by ':' and fields by ','. Field 0 starts with a yyyy-MM-dd date, field
    // 3 is the usage and field 4 the pressure. Only the first `months` records are used.
    return if (this.history_usage.isNotEmpty()) {
        val usages = this.history_usage.split(":")
            .take(months)
            .map { it.split(",") }
            .mapNotNull { usage ->
                val format = SimpleDateFormat("yyyy-MM-dd")
                try {
                    // Gives e.g. "MM-yyyy = 12 m³", adding " / P = 1.50 bar" only when the
                    // pressure is not zero. Only ParseException is caught, so a record with too
                    // few fields or a non-numeric field throws.
                    format.parse(usage[0].substring(0, 10))!!.let {
                        "${it.formatMonthDate()} = ${usage[3].toDouble().formatUsage()}${if (usage[4].toFloat() == 0.0f) "" else " / P = " + usage[4].toFloat().formatWaterPressure()}"
                    }
                } catch (e: ParseException) {
                    // A record whose date does not parse is left out.
                    e.printStackTrace()
                    null
                }
            }

        // A single entry is returned bare; with several entries each one, the first included,
        // starts on a new line indented by three tabs.
        if (usages.size == 1) usages.joinToString(prefix = "", separator = "\r\n\t\t\t") else usages.joinToString(
                prefix = "\r\n\t\t\t",
                separator = "\r\n\t\t\t"
            )
    } else {
        ""
    }
}

fun HistoryUsage.formatHistoryUsageforInv(months: Int): String {
    Log.d("history_usage", this.toString())
    return if (this.history_usage.isEmpty()) {
        ""
    } else {
        // Each record becomes its first seven characters (the year and month of its date) joined
        // by "=" to the floored usage, and the records are separated by two tabs. Nothing is
        // caught here, so a short or malformed record throws.
        val usages = this.history_usage.split(":")
            .take(months)
            .map { it.split(",") }
            .map {
                "${it[0].substring(0, 7)}" + "=" + it[3].toDouble().formatUsage()
            }
        usages.joinToString(prefix = "", separator = "\t\t")
    }
}

fun LoraMeter.batteryDrawable(): Drawable? {
    val level = batteryLevel()
    return if (level == null) {
        ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l6)
    } else {
        // The buckets include their upper bound, e.g. 20 → l1, 50 → l3, 80 → l4, 81 → l5.
        // Drawables are loaded through App.instance.
        when {
            level <= 20 -> ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l1)
            level <= 40 -> ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l2)
            level <= 60 -> ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l3)
            level <= 80 -> ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l4)
            else -> ContextCompat.getDrawable(App.instance, R.drawable.ic_battery_l5)
        }
    }
}

// Maps a battery voltage of 2.6 V .. 3.5 V onto 0 .. 100 percent
fun LoraMeter.batteryLevel(): Int? {
    // Example: 3.05 V gives (3.05 − 2.6) × 100 / 0.9 = 50. Voltages above 3.5 V give 100 and below
    // 2.6 V give 0; toInt truncates, so 2.95 V gives 38.
    val ratio = max(min(batteryVoltage, 3.5) - 2.6, 0.0) * 100 / (3.5 - 2.6)
    return ratio.toInt()
}

private fun initChart(historyUsage: HistoryUsage) {
}

fun String.isMatch(): Boolean {
    // Forwards to the imported isMatch of kh.com.e_water360, used here under an alias.
    return this.isMatch360()
}

// Plain forms of the extensions above, as many callers call them.
@JvmName("formatMeterOf") fun formatMeter(code: String) = code.formatMeter()
@JvmName("formatCustomerOf") fun formatCustomer(code: String) = code.formatCustomer()
@JvmName("formatUsageOf") fun formatUsage(usage: Double) = usage.formatUsage()
@JvmName("formatUsageNumberOf") fun formatUsageNumber(usage: Double) = usage.formatUsageNumber()
@JvmName("formatDigitUsageOf") fun formatDigitUsage(usage: Double) = usage.formatDigitUsage()
@JvmName("formatWaterPressureOf") fun formatWaterPressure(pressure: Float) = pressure.formatWaterPressure()
@JvmName("formatNumberOf") fun formatNumber(number: Double) = number.formatNumber()
@JvmName("formatStringRoundCurrencyOf") fun formatStringRoundCurrency(amount: Double, currency: Currency) = amount.formatStringRoundCurrency(currency)
@JvmName("formatStringRoundCurrencyCodeOf") fun formatStringRoundCurrencyCode(amount: Double, currency: Currency) = amount.formatStringRoundCurrencyCode(currency)
@JvmName("formatStringCurrencyOf") fun formatStringCurrency(amount: Double, currency: Currency) = amount.formatStringCurrency(currency)
@JvmName("formatCurrencyOf") fun formatCurrency(amount: Double, currency: Currency) = amount.formatCurrency(currency)
@JvmName("formatShortDateOf") fun formatShortDate(date: Date) = date.formatShortDate()
@JvmName("formatMonthDateOf") fun formatMonthDate(date: Date) = date.formatMonthDate()
@JvmName("formatLongDateOf") fun formatLongDate(date: Date) = date.formatLongDate()
@JvmName("formatHistoryUsageOf") fun formatHistoryUsage(history: HistoryUsage, months: Int) = history.formatHistoryUsage(months)
/**
 * is_new_cycle defaults to false, so rollover arithmetic applies only when a caller passes true,
 * for example after checking isNewCycle.
 */
@JvmName("calculateUsageOf") fun calculateUsage(customer: Customer, end_usage: Double, is_new_cycle: Boolean = false) = customer.calculateUsage(end_usage, is_new_cycle)
@JvmName("isNewCycleOf") fun isNewCycle(customer: Customer, end_usage: Double) = customer.isNewCycle(end_usage)
/**
 * Both printLayout forms share the JVM name printLayoutOf; this works because their parameter
 * types differ, which gives them distinct JVM signatures.
 */
@JvmName("printLayoutOf") fun printLayout(customer: Customer, printLayout: View, context: Context) = customer.printLayout(printLayout, context)
@JvmName("printLayoutOf") fun printLayout(customer: Customer, context: Context, company: Company) = customer.printLayout(context, company)
@JvmName("batteryLevelOf") fun batteryLevel(meter: LoraMeter) = meter.batteryLevel()
@JvmName("batteryDrawableOf") fun batteryDrawable(meter: LoraMeter) = meter.batteryDrawable()
@JvmName("isMatchOf") fun isMatch(code: String) = code.isMatch()
@JvmName("showInputUsageDialogOf") fun showInputUsageDialog(customer: Customer, context: Context, fragment: Fragment) = customer.showInputUsageDialog(context, fragment)
/**
 * The dialog shows meterCustomer; the first argument only acts as the receiver and is not read.
 */
@JvmName("showLoraMeterOf") fun showLoraMeter(customer: Customer, meterCustomer: Customer, context: Context) = customer.showLoraMeter(meterCustomer, context)
@JvmName("showPrintDialogOf") fun showPrintDialog(customer: Customer, context: Context) = customer.showPrintDialog(context)
