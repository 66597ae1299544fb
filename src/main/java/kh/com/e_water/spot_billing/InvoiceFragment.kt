/*
 * Shows one customer's invoice in a bottom sheet and can print it, share it as an image, or do
 * either automatically right after opening. newInstance packs the customer id and the print and
 * share flags into arguments. onAttach builds the CustomerLogic that onViewCreated then uses to
 * load the customer and company and to fill both invoice sections, the usage chart and the bank
 * logo grid. Printing goes through PrintManager with this fragment as its IAsyncResponse, and
 * processFinish reports RESULT_OK to the target fragment and closes the sheet. Sharing renders the
 * same layoutView into a PNG in the cache and hands a FileProvider URI to Utils.share.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface.BOLD_ITALIC
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Observable
import java.util.Observer

import kotlin.math.max

import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.IAsyncResponse
import kh.com.e_water.spot_billing.logics.ReadNumber
import kh.com.e_water.spot_billing.logics.formatHistoryUsageforInv
import kh.com.e_water.spot_billing.logics.formatLongDate
import kh.com.e_water.spot_billing.logics.formatMonthDate
import kh.com.e_water.spot_billing.logics.formatShortDate
import kh.com.e_water.spot_billing.logics.formatStringCurrency
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.logics.printLayout
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.models.HistoryUsage
import kh.com.e_water.spot_billing.print_manager.PrintManager
import kh.com.e_water.spot_billing.print_manager.observable.ConnStateObservable

/**
 * Implements Observer only to log connection-state changes; it registers with ConnStateObservable
 * in onViewCreated.
 */
class InvoiceFragment : BottomSheetDialogFragment(), View.OnClickListener, IAsyncResponse, Observer {

    companion object {
        /**
         * Argument keys; onViewCreated reads each one with defaults of 0 and false, so a fragment
         * created without arguments looks up customer id 0.
         */
        val CUSTOMER_ID = "customer_id";
        val PRINT = "print";
        const val SHARE = "share";

        /**
         * Both flags may be true, but onViewCreated checks isPrint first, so printing wins and
         * sharing is not started.
         */
        fun newInstance(customer_id: Long, isPrint: Boolean, isShare: Boolean): InvoiceFragment {
            val frm = InvoiceFragment();
            val bundle = Bundle();
            bundle.putLong(CUSTOMER_ID, customer_id);
            bundle.putBoolean(PRINT, isPrint);
            bundle.putBoolean(SHARE, isShare);
            frm.arguments = bundle;
            return frm;
        }

    }

    /**
     * Set in onAttach and read from onViewCreated onward; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _dbLogic: CustomerLogic;
    /**
     * Assigned in onViewCreated; share, printInvoice and onClick read it, so they only work after
     * the view has been created.
     */
    lateinit var _customer: Customer;

    /**
     * Print limit loaded from the pref_print_count preference in onViewCreated; 0 means printing
     * never asks for confirmation.
     */
    private var printCount = 0;
    private lateinit var scrollView: ScrollView;

    override fun onAttach(context: Context) {
        super.onAttach(context);
        // The App session must be non-null here, otherwise the !! throws and the fragment cannot
        // attach.
        _dbLogic = CustomerLogic((context.applicationContext as App).session!!);
    }

    fun getPrintCount(): Int {

        return printCount;

    }

    /**
     * A value set before the view is created is replaced when onViewCreated reloads the count from
     * preferences.
     */
    fun setPrintCount(printCount: Int) {

        this.printCount = printCount;

    }

    /**
     * Template ids are stored in preferences as strings, so they are compared through string
     * templates such as "$general_inv".
     */
    val standart_inv = 0;
    val general_inv = 1;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When nothing is saved, the lookup falls back to "0", the standart_inv id.
        val invoice_template = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getString(R.string.pref_invoice_template), "$standart_inv");
        val layout = when (invoice_template) {
            "$general_inv" -> R.layout.fragment_invoice_constrain_general;
            else -> R.layout.fragment_invoice_constrain_general;
        };
        return inflater.inflate(layout, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments fall back to customer id 0 and both flags false.
        val customer_id = arguments?.getLong(CUSTOMER_ID, 0) ?: 0L;
        val isPrint = arguments?.getBoolean(PRINT, false) ?: false;
        val isShare = arguments?.getBoolean(SHARE, false) ?: false;

        // The chart is shown only when the pref_chart_invoice switch is on and is hidden by
        // default, though initChart still configures it.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(getString(R.string.pref_chart_invoice), false)) {
            requireView().findViewById<LineChart>(R.id.lChart).visibility = View.GONE;
        }


        // The count is stored as a string preference and parsed here, with "0" as the default.
        printCount = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(getString(R.string.pref_print_count), "0")?.toInt() ?: 0;

        _customer = _dbLogic.findByCustomerId(customer_id);

        val company = _dbLogic.company();
        // Details with invoice_item_id 0 or less are the usage lines and alone make up the
        // subtotal in txtTotalAmount; positive ids are service items listed separately. For
        // example, amounts 10 with id 0 and 3 with id 5 give a subtotal of 10, and the 3 appears
        // only in listService.
        val invoice_details =
            _customer.invoice!!.invoice_details.filter { it.invoice_item_id <= 0 }.toMutableList();
        val service_items =
            _customer.invoice!!.invoice_details.filter { it.invoice_item_id > 0 }.toMutableList();


        requireView().findViewById<TextView>(R.id.txtCompany).text = company.company_name;

        // Only visibility depends on the note being empty; the styled text below is still built
        // and assigned.
        if (company.note.isNullOrEmpty()) requireView().findViewById<TextView>(R.id.txtNote).visibility =
            View.GONE;

        val noteText = "${getString(R.string.note)}\n${company.note}";
        // The style covers the label minus its last two characters, so a 7-character label is
        // bold-italic and underlined on positions 0 to 4 only, and the company note after the
        // newline stays plain.
        val labelEnd = getString(R.string.note).length - 2;
        val spannableNote = (SpannableString(noteText));
        spannableNote.setSpan(UnderlineSpan(), 0, labelEnd, 0);
        spannableNote.setSpan(StyleSpan(BOLD_ITALIC), 0, labelEnd, 0);
        requireView().findViewById<TextView>(R.id.txtNote).text = spannableNote;
        requireView().findViewById<TextView>(R.id.txtCompanyAddress).text = company.address;
        requireView().findViewById<TextView>(R.id.txtCompanyPhone).text = company.phone;

        scrollView = view.findViewById(R.id.scrollView);
        val parentParentLayout = view.findViewById<LinearLayout>(R.id.layoutView);

        val scrollTopBtn = view.findViewById<TextView>(R.id.scrollTop);

        val printBtn = view.findViewById<ImageButton>(R.id.printBtn);
        val shareBtn = view.findViewById<ImageButton>(R.id.shareBtn);

        //Customer Section A
        val txtCustomerCode = view.findViewById<TextView>(R.id.txtCustomerCode);
        val txtInvoiceNo = view.findViewById<TextView>(R.id.txtInvoiceNo);
        val txtCustomerName = view.findViewById<TextView>(R.id.txtCustomerName);
        val txtStartPayDate = view.findViewById<TextView>(R.id.txtStartPayDate);
        val txtMeterCode = view.findViewById<TextView>(R.id.txtMeterCode);
        val txtAmpere = view.findViewById<TextView>(R.id.txtAmpere);

        val txtInvoiceMonth = view.findViewById<TextView>(R.id.txtInvoiceMonth);
        val txtInvoiceDate = view.findViewById<TextView>(R.id.txtInvoiceDate);
        val txtStartDate = view.findViewById<TextView>(R.id.txtStartDate);
        val txtEndDate = view.findViewById<TextView>(R.id.txtEndDate);

        val txtPole = view.findViewById<TextView>(R.id.txtPole);
        val txtBox = view.findViewById<TextView>(R.id.txtBox);
        val txtAddress = view.findViewById<TextView>(R.id.txtAddress);
        val txtAddressbtm = view.findViewById<TextView>(R.id.txtAddressbtm);


        //Amount
        val txtLastDueAmount = view.findViewById<TextView>(R.id.txtLastDueAmount);
        val txtStartUsage = view.findViewById<TextView>(R.id.txtStartUsage);
        val txtEndUsage = view.findViewById<TextView>(R.id.txtEndUsage);
        val txtTotalUsage = view.findViewById<TextView>(R.id.txtTotalUsage);
        val txtGrandTotalAmount = view.findViewById<TextView>(R.id.txtGrandTotalAmount);
        val txtTotalAmount = view.findViewById<TextView>(R.id.txtTotalAmount);
        val txtSettleAmount = view.findViewById<TextView>(R.id.txtSettleAmount);
        val txtReadAmount = view.findViewById<TextView>(R.id.txtReadAmount);

        val txtBank = view.findViewById<TextView>(R.id.txtBank);

        val txtUsageHistory = view.findViewById<TextView>(R.id.txtUsageHistory);
        val listUsage = view.findViewById<RecyclerView>(R.id.listUsage);
        val listService = view.findViewById<RecyclerView>(R.id.listService);

        // Shows the last six history entries as text when the layout has this view; the ?. skips
        // it when findViewById returns null.
        txtUsageHistory?.text =
            _customer.history_usage?.formatHistoryUsageforInv(6);

        // Runs whatever the chart visibility is, so lChart is filled even while it is hidden.
        initChart(_customer.history_usage);

        val adapter = InvoiceDetailRecyclerAdapter(invoice_details);
        val serviceAdapter = InvoiceDetailRecyclerAdapter(service_items);

        // Before Lollipop, views have no elevation and draw in child order, so bringing the button
        // to the front keeps it drawn above the invoice content.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            printBtn.bringToFront();
        }

        // With a bank payment code, the printed code becomes prefix-customer_code. For example,
        // "B1" and "0042" give "B1-0042", shown as "*B1-0042*" in both sections.
        val customer_code = if (company.bank_payment_code.isNullOrEmpty()) _customer.customer_code
        else "${company.bank_payment_code}-${_customer.customer_code}";

        // INVISIBLE rather than GONE keeps the label's space in the layout when there is no bank
        // prefix.
        txtBank.visibility =
            if (company.bank_payment_code.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE;
        listUsage.adapter = adapter;
        listService.adapter = serviceAdapter;
        txtStartPayDate.text = _customer.invoice!!.start_pay_date.formatShortDate();
        txtInvoiceNo.text = _customer.invoice!!.invoice_no;
        txtCustomerCode.text = "*$customer_code*";
        txtCustomerName.text = _customer.customer_name;
        txtMeterCode.text = _customer.meter_code;
        txtAmpere.text = _customer.ampere;
        txtPole.text = _customer.pole;
        txtBox.text = _customer.box;
        txtAddress.text = _customer.address;
        txtAddressbtm.text = _customer.address;
        txtInvoiceMonth.text = _customer.invoice!!.invoice_month.formatMonthDate();
        txtInvoiceDate.text = _customer.invoice!!.invoice_date.formatShortDate();
        txtStartDate.text = _customer.invoice!!.start_date.formatShortDate();
        txtEndDate.text = _customer.invoice!!.end_date.formatShortDate();
        // The previous balance shown is the sum of the usage and service dues, formatted in the
        // invoice currency.
        txtLastDueAmount.text = (_customer.invoice!!.last_due_amount + _customer.invoice!!.last_service_due_amount)
            .formatStringCurrency(_customer.invoice!!.currency);
        txtStartUsage.text = _customer.invoice!!.start_usage.formatUsage();
        txtEndUsage.text = _customer.invoice!!.end_usage.formatUsage();
        txtTotalUsage.text = _customer.invoice!!.total_usage.formatUsage();
        // The subtotal is computed here from the usage lines, while the grand total below is taken
        // from the invoice as stored rather than summed.
        val total_amount = invoice_details.sumOf { it.amount };
        txtTotalAmount.text = (total_amount.formatStringCurrency(_customer.invoice!!.currency));
        txtGrandTotalAmount.text =
            _customer.invoice!!.total_amount
                .formatStringCurrency(_customer.invoice!!.currency);
        requireView().findViewById<TextView>(R.id.txtDueDate).text =
            _customer.invoice!!.due_date.formatShortDate();
        txtSettleAmount.text = _customer.invoice!!.settle_amount
            .formatStringCurrency(_customer.invoice!!.currency);

        // Section B repeats the code, name, month, pole, box, due date and settle amount from
        // section A.
        requireView().findViewById<TextView>(R.id.txtCustomerCodeB).text =
            "*${customer_code}*";
        requireView().findViewById<TextView>(R.id.txtCustomerB).text = _customer.customer_name;
        requireView().findViewById<TextView>(R.id.txtInvoiceMonthB).text =
            _customer.invoice!!.invoice_month.formatMonthDate();
        requireView().findViewById<TextView>(R.id.txtPoleB).text = _customer.pole;
        requireView().findViewById<TextView>(R.id.txtBoxB).text = _customer.box;
        requireView().findViewById<TextView>(R.id.txtDueDateB).text =
            _customer.invoice!!.due_date.formatShortDate();
        requireView().findViewById<TextView>(R.id.txtSettleAmountB).text =
            _customer.invoice!!.settle_amount
                .formatStringCurrency(_customer.invoice!!.currency);

        // The text for settle_amount as returned by ReadNumber.readKhmer, followed by the currency
        // name and wrapped in parentheses.
        val txtReadNumber =
            "(${ReadNumber().readKhmer(_customer.invoice!!.settle_amount)}${_customer.invoice!!.currency.currency_name})";

        txtReadAmount.text = txtReadNumber;

        // Both print-date labels take the time at which the view is built, not the moment the
        // invoice is actually printed.
        requireView().findViewById<TextView>(R.id.txtPrintDate).text =
            getString(R.string.printed_date) + Calendar.getInstance().time.formatLongDate();

        requireView().findViewById<TextView>(R.id.txtPrintDateA).text =
            getString(R.string.printed_date) + Calendar.getInstance().time.formatLongDate();


        printBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        scrollTopBtn.setOnClickListener(this);

        // Registering lets update receive connection-state notifications.
        ConnStateObservable.instance.addObserver(this);

        // company() is queried again here; the logo is stored Base64-encoded and is decoded into a
        // bitmap for the header.
        val decodeString = Base64.decode(_dbLogic.company().logo, Base64.DEFAULT);
        val decodedByte = BitmapFactory.decodeByteArray(decodeString, 0, decodeString!!.size);

        requireView().findViewById<ImageView>(R.id.imgCompanyLogo).setImageBitmap(decodedByte);

        val companyB = _dbLogic.company();
        // Partner codes are comma separated. bankCodes and bankDrawables are parallel resource
        // arrays: the code at index n maps to the drawable at index n.
        val partnerCodes = companyB.bank_partner.split(",");

        var bankCodes = context?.resources?.getStringArray(R.array.bank_partner_code);
        val bankDrawables = context?.resources?.obtainTypedArray(R.array.bank_partner_drawable);
        val bankSuffixMap = bankCodes?.withIndex()
            ?.associate { it.value to bankDrawables?.getDrawable(it.index) }

        val banksDrawable = mutableListOf<Drawable>();
        // Logos follow the order of the company's partner list. Codes without a matching resource
        // entry are dropped, and a repeated code adds its logo twice.
        for (code in partnerCodes) {
            var drawable = bankSuffixMap?.get(code);
            if (drawable != null) banksDrawable.add(drawable);
        }

        requireView().findViewById<RecyclerView>(R.id.listBank).adapter = BankAdapter(banksDrawable);
        // size % 4 is always 0 to 3, so taking the max with 4 yields 4 columns for any count; for
        // example, 6 logos give max(2, 4) = 4.
        requireView().findViewById<RecyclerView>(R.id.listBank).layoutManager = StaggeredGridLayoutManager(
            max(banksDrawable.size % 4, 4), StaggeredGridLayoutManager.VERTICAL
        );

        // The sheet stays invisible while the automatic action runs. The action is posted to the
        // main thread's looper and starts one second after onViewCreated returns.
        if (isPrint) {
            getView()?.visibility = View.INVISIBLE;
            Handler().postDelayed({ printInvoice(); }, 1000);
        } else if (isShare) {
            getView()?.visibility = View.INVISIBLE;
            Handler().postDelayed({ share(isShare); }, 1000);
        }

    }

    /**
     * The holder only carries the inflated bank_item view; the adapter looks up imgBank on each
     * bind.
     */
    class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.bank_item, parent, false))

    /**
     * Binds one logo per drawable, in list order.
     */
    class BankAdapter(var banks: List<Drawable>) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context);
            return ViewHolder(inflater, parent);
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val imgBank = holder.itemView.findViewById<ImageView>(R.id.imgBank);
            imgBank?.setImageDrawable(banks[position]);
        }

        override fun getItemCount(): Int {
            return banks.count();
        }

    }

    /**
     * Renders layoutView with printLayout into a bitmap, writes it to images/invoice.png in the
     * cache directory and passes a FileProvider URI to Utils.share. Only the automatic path passes
     * true and dismisses the sheet; the share button leaves it open.
     */
    private fun share(isShare: Boolean = false) {
        val image: Bitmap = _customer.printLayout(
            requireView().findViewById<LinearLayout>(R.id.layoutView),
            requireContext()
        );
        try {
            val cachePath = File(requireContext().cacheDir, "images");
            // FileOutputStream does not create missing parent folders, so the first share would
            // fail without this call.
            cachePath.mkdirs(); // don't forget to make the directory
            val stream = FileOutputStream(
                "$cachePath/invoice.png"
            ); // overwrites this image every time
            image.compress(Bitmap.CompressFormat.PNG, 85, stream);
            stream.close();
            if (isShare == true) {
                dialog?.dismiss();
            }
            val file = File(cachePath, "invoice.png");
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // (the package name plus ".fileprovider") is declared and exposes the images path.
            val uri = FileProvider.getUriForFile(
                requireContext(),
                requireContext().applicationContext.packageName.toString() + ".fileprovider",
                file
            )
            // The message is a fixed text followed by the invoice title.
            val txt = "\u1798\u17b6\u1793\u179c\u17b7\u1780\u17d2\u1780\u1799\u1794\u178f\u17d2\u179a\u1790\u17d2\u1798\u17b8\u179f\u1798\u17d2\u179a\u17b6\u1794\u17cb\u179b\u17c4\u1780\u17a2\u17d2\u1793\u1780 \u17d6 ${_customer.invoice!!.invoice_title}";
            Utils.share(
                requireContext(),
                uri,
                "image/png",
                txt
            );
        } catch (e: Exception) {
            // Any failure, from writing the file through to sharing, is only printed to the log
            // and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * PrintManager receives the same layoutView that share renders, plus this fragment as its
     * IAsyncResponse, and is started with the customer id.
     */
    private fun printInvoice() {
        PrintManager(
            this.requireContext(),
            requireView().findViewById<LinearLayout>(R.id.layoutView),
            this
        ).execute(_customer.id);
    }

    /**
     * Scroll-top and share return early, so only the remaining registered click, the print button,
     * reaches the print-limit check.
     */
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(requireContext());

        if (v!!.id == R.id.scrollTop) {
            scrollView.scrollY = 0;
            return;
        } else if (v.id == R.id.shareBtn) {
            share();
            return;
        }

        // Asks for confirmation once the invoice's print_count has reached the configured limit.
        // For example, with a limit of 2, a print_count of 2 asks first, while a print_count of 1
        // prints straight away; a limit of 0 never asks.
        if (printCount != 0 && printCount <= _customer.invoice!!.print_count) {
            builder.apply {
                setTitle(getString(R.string.app_name));
                setMessage(getString(R.string.waring_print_invoice));
                setNegativeButton(getString(R.string.disagree)) { dialog, i ->
                    dialog.dismiss()
                }
                setPositiveButton(getString(R.string.agree)) { dialog, i ->
                    printInvoice();
                }
                // Hardware keys mirror the buttons: F2 agrees and prints, and F1 dismisses.
                // Returning false leaves each key event unconsumed.
                setOnKeyListener { dialog, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_F2
                    ) {
                        printInvoice();
                    } else if (event.action == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_F1
                    ) {
                        dialog.dismiss()
                    }
                    false
                }
                create();
                show();
            }

        } else {
            printInvoice();
        }
    }

    /**
     * Sends RESULT_OK with the activity's intent to the target fragment, if one is set, and then
     * closes the sheet.
     */
    override fun processFinish() {
        if (targetFragment != null) {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity?.intent);
        }
        dismiss();
    }

    /**
     * Only logs the argument sent by ConnStateObservable; nothing on screen changes.
     */
    override fun update(o: Observable?, arg: Any?) {
        Log.d("InvoiceFragment", "$arg");
    }

    private fun initChart(historyUsage: HistoryUsage?) {
        // A null history, or an empty history string, leaves the chart with the no-data text and
        // no dataset.
        if (historyUsage?.history_usage?.isNullOrEmpty() ?: true) {
            requireView().findViewById<LineChart>(R.id.lChart)
                .setNoDataText(getString(R.string.no_usage_history));
            return;
        }

        // Records are separated by colons, and only the first six are used. Within each record,
        // fields are separated by commas: the first seven characters of the first field become the
        // x label and the fourth field becomes the y value.
        var records = (historyUsage?.history_usage?.split(":")?.take(6));

        val months = mutableListOf<String>();
        val dataUsage = mutableListOf<Entry>();

        // only rows with at least 4 fields are plotted, numbered consecutively
        var i = 0;
        records?.forEach {
            val fields = it.split(",");
            // Skipping here keeps months and dataUsage the same length, so each x value finds its
            // own label in the formatter lookup.
            if (fields.count() < 4) return@forEach;
            // The first field must be at least seven characters long for this substring.
            val month = fields[0].substring(0, 7);
            months.add(month);
            // The fourth field must parse as a float; its value is the height of this record's
            // point.
            dataUsage.add(Entry(i.toFloat(), fields[3].toFloat()));
            i++;
        }

        // Left-axis labels are truncated to whole numbers with an m³ suffix, so 12.7 reads "12m³".
        val customValueFormatter =
            IAxisValueFormatter { value, axis -> "${value.toInt()}m³" };
        // The chart widens the axis around a single point; an x outside the records gets no label.
        val xAxisFormatter = IAxisValueFormatter { value, axis -> months.getOrElse(value.toInt()) { "" } }

        val xAxis = requireView().findViewById<LineChart>(R.id.lChart).xAxis;

        // The step is only forced for two or more points; with a single point, the chart's default
        // granularity applies.
        if (dataUsage.size > 1)
            xAxis.granularity = 1f; // minimum axis-step (interval) is 1
        xAxis.textSize = 8f;
        xAxis.valueFormatter = xAxisFormatter;
        xAxis.textColor = Color.BLACK;
        xAxis.gridColor = Color.BLACK;
        xAxis.axisLineColor = Color.BLACK;
        xAxis.setDrawGridLines(false);

        // Usage values are plotted against this left axis, which is why the right axis and the
        // description are switched off below.
        val leftAxis = requireView().findViewById<LineChart>(R.id.lChart).axisLeft;
        leftAxis.valueFormatter = customValueFormatter;

        val description = requireView().findViewById<LineChart>(R.id.lChart).description;
        description.isEnabled = false;

        val rightAxis = requireView().findViewById<LineChart>(R.id.lChart).axisRight;
        rightAxis.isEnabled = false;

        // Scaling and touch are disabled, so the chart cannot be zoomed or dragged.
        requireView().findViewById<LineChart>(R.id.lChart).setDrawGridBackground(false);
        requireView().findViewById<LineChart>(R.id.lChart).setScaleEnabled(false);
        requireView().findViewById<LineChart>(R.id.lChart).setTouchEnabled(false);

        val dataSet = LineDataSet(dataUsage, requireContext().getString(R.string.usage))
        dataSet.axisDependency = YAxis.AxisDependency.LEFT
        dataSet.color = Color.BLACK;
        dataSet.setCircleColors(listOf(Color.BLACK));
        dataSet.lineWidth = 2f;
        dataSet.circleRadius = 3f;
        dataSet.fillAlpha = 65;
        dataSet.fillColor = Color.BLACK;
        dataSet.highLightColor = Color.BLACK;
        dataSet.setDrawCircleHole(false);

        //set data
        val data = LineData(dataSet)
        // Point labels use the same truncated whole-number m³ format as the left axis.
        data.setValueFormatter(IValueFormatter { value, entry, dataSetIndex, viewPortHandler -> "${value.toInt()}m³" })
        data.setValueTextColor(Color.BLACK)
        data.setValueTextSize(11f)
        requireView().findViewById<LineChart>(R.id.lChart).data = data
    }

}
