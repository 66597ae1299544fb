/*
 * Shows the customers of one road in blocks of a user-set size and lets the user read their meters
 * over LoRa, enter usage, and print or share invoices. onViewCreated loads the customers, restores
 * the settings, computes the block count `step` and shows the first block. The next and previous
 * buttons move `currentStep` and rebuild `customersBlock` and its adapter. readAll starts a
 * LoraManager task whose callbacks (onUpdated, onFinish, onCancel) update the progress views and
 * replace changed rows, while ReadTimer shows the elapsed time. `step` must be set before any call
 * to nextBlock or previousBlock, because both take the index modulo `step`.
 */
package kh.com.e_water.spot_billing.auto_read

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat
import java.util.Date

import kh.com.e_water.spot_billing.App
import kh.com.e_water.spot_billing.InvoiceFragment
import kh.com.e_water.spot_billing.R
import kh.com.e_water.spot_billing.auto_read.net.ILoraResponse
import kh.com.e_water.spot_billing.auto_read.net.LoraManager
import kh.com.e_water.spot_billing.logics.CustomerLogic
import kh.com.e_water.spot_billing.logics.batteryDrawable
import kh.com.e_water.spot_billing.logics.batteryLevel
import kh.com.e_water.spot_billing.logics.formatStringCurrency
import kh.com.e_water.spot_billing.logics.formatUsage
import kh.com.e_water.spot_billing.logics.isMatch
import kh.com.e_water.spot_billing.logics.showInputUsageDialog
import kh.com.e_water.spot_billing.models.Customer
import kh.com.e_water.spot_billing.print_manager.PrintingCallback

/**
 * The fragment passes itself as the listener to its adapters, the reader, the dialogs and its own
 * views, so every callback from those sources lands on the methods below.
 */
class AutoReadCustomerFragment : Fragment(), ListItemClickListener<Customer>, View.OnClickListener,
    ILoraResponse<Customer>, TextWatcher, CompoundButton.OnCheckedChangeListener,
    SeekBar.OnSeekBarChangeListener, ItemClickListener<Customer>, PrintingCallback<Customer> {
    /**
     * Set from the fragment arguments in onViewCreated and shown in the block title.
     */
    private var road: String = ""
    /**
     * Every customer of the road, loaded once in onViewCreated; each block is a slice of this
     * list, and the menu read action covers all of it.
     */
    private var customers: List<Customer>? = null
    /**
     * The slice currently shown; the print button prints only its customers whose usage is
     * collected.
     */
    private var customersBlock: MutableList<Customer>? = null
    /**
     * Number of blocks, kept at 1 or more so it can be used as a modulus.
     */
    private var step: Int = 0

    /**
     * Zero-based index of the shown block; -1 means no block has been shown yet.
     */
    private var currentStep: Int = -1
    /**
     * Loaded from the default shared preferences, where the count is kept as a string.
     */
    var printCount: Int = 0
    /**
     * Counts the readings reported through onUpdated since the last readAll, which resets it to 0.
     */
    private var readCustomer: Int = 0

    /**
     * A timer that is never started, so onStop, onCancel and readAll can call cancel before any
     * read; readAll replaces it with one sized to the read.
     */
    private var timer: ReadTimer = ReadTimer(1000, 1000)

    companion object {
        private const val ROAD = "road"
        // Default block size when none is stored.
        private const val PRINT_TOTAL = 5
        private const val PRINT_CONFIRM = true
        // Default pause between meter requests, in seconds; readAll multiplies the seek bar value
        // by 1000.
        private const val DELAY = 6
        private const val PRINT = 22

        // The road is kept in the arguments bundle, so onViewCreated can read it back whenever the
        // view is created.
        fun newInstance(road: String) =
            AutoReadCustomerFragment().apply {
                arguments = Bundle().apply {
                    putString(ROAD, road)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Needed so that onCreateOptionsMenu runs and the read action appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auto_read_customer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        road = arguments?.getString(ROAD) ?: ""

        // Requires App.instance.session to be set; the `!!` throws if it is null.
        val logic = CustomerLogic(App.instance.session!!)
        customers = logic.loadCustomerByRoad(road)

        //setting preference
        val sharedPref =
            activity?.getSharedPreferences(getString(R.string.pref_file_auto_read), MODE_PRIVATE)
        // Block size last written by onTextChanged, or PRINT_TOTAL if none was stored.
        val printTotal = sharedPref?.getInt(getString(R.string.pref_print_total), PRINT_TOTAL)
        view.findViewById<EditText>(R.id.txtTotalPrintInvoice).setText(printTotal.toString())
        val confirmBeforePrint = view.findViewById<Switch>(R.id.txtConfirmBeforePrint)
        confirmBeforePrint.isChecked =
            sharedPref?.getBoolean(getString(R.string.pref_print_confirm), PRINT_CONFIRM) ?: true
        val progressDelay = view.findViewById<SeekBar>(R.id.progressDelay)
        // Delay in seconds; onProgressChanged keeps stored values at 3 or more.
        progressDelay.progress = sharedPref?.getInt(getString(R.string.pref_read_delay), DELAY) ?: DELAY
        val txtDelay = view.findViewById<TextView>(R.id.txtDelay)
        txtDelay.text =
            getString(R.string.reading_delay_time) + " " + progressDelay.progress + " " + getString(
                R.string.second
            )

        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        // The count is stored as a string, so it is parsed here; a missing entry gives 0.
        printCount = pref.getString(getString(R.string.pref_print_count), "0")?.toInt() ?: 0


        // Number of blocks is the customer count divided by the block size, rounded up. For
        // example, 23 customers in blocks of 5 gives 5 blocks, and the last block holds 3. A road
        // without customers still has one (empty) block.
        step = Math.ceil((customers?.size ?: 0).toDouble() / view.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.toString().toInt().toDouble()).toInt().coerceAtLeast(1)

        // currentStep is still -1, so this shows block 0.
        nextBlock()

        // Listeners are attached only after the fields were filled above, so restoring the values
        // neither writes the preferences back nor resets the block.
        view.findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.btnPrevious).setOnClickListener(this)
        view.findViewById<FloatingActionButton>(R.id.btnPrint).setOnClickListener(this)
        view.findViewById<EditText>(R.id.txtTotalPrintInvoice).addTextChangedListener(this)
        view.findViewById<Switch>(R.id.txtConfirmBeforePrint).setOnCheckedChangeListener(this)
        view.findViewById<SeekBar>(R.id.progressDelay).setOnSeekBarChangeListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.auto_read_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionRead) {
            // Reads every customer of the road, not only the shown block; rows outside the block
            // change only in the data, not on screen.
            readAll(*customers!!.toTypedArray())
        }
        return super.onOptionsItemSelected(item)
    }

    private var loraDriver: LoraManager? = null

    /**
     * A read that is still running is cancelled when the fragment stops, together with its timer,
     * so no more readings arrive for a view that is no longer shown; only onCancel still does.
     */
    override fun onStop() {
        if (loraDriver?.status == AsyncTask.Status.RUNNING) {
            loraDriver?.cancel(true)
            timer.cancel()
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a confirmed result from the usage dialog is handled: the customer is reloaded by id
        // and its row is replaced.
        if (requestCode == AutoReadInputUsageDialog.REQUEST_CODE && resultCode == RESULT_OK) {
            val id = data?.getLongExtra("CUSTOMER_ID", 0L)
            val logic = CustomerLogic(App.instance.session!!)
            val customer = logic.find(id!!)
            customerUpdateUI(customer)
        }
    }

    override fun onItemClick(item: Customer) {
        // Opens the usage entry dialog for the customer, with this fragment receiving the result.
        showInputUsageDialog(item, requireContext(), this)
    }

    /**
     * Printing needs collected usage; otherwise a red snackbar with a dismiss action explains why,
     * and nothing is printed.
     */
    private fun print(item: Customer) {
        if (!item.is_collected) {
            val snack = Snackbar
                .make(
                    activity?.findViewById<View>(R.id.content_main)!!,
                    getString(R.string.msg_customer_no_usage),
                    Snackbar.LENGTH_LONG
                )
            val snackBarView = snack.view
            val tv = snackBarView.findViewById(R.id.snackbar_text) as TextView
            snack.setAction(R.string.agree) {
                snack.dismiss()
            }
            tv.setTextColor(Color.RED)
            snack.show()
            return
        } else {
            printAll(item)
        }
    }

    /**
     * Same check as print, then the invoice dialog opens in share mode instead of print mode.
     */
    private fun share(cus: Customer) {
        if (!cus.is_collected) {
            val snack = Snackbar
                .make(
                    activity?.findViewById<View>(R.id.content_main)!!,
                    getString(R.string.msg_customer_no_usage),
                    Snackbar.LENGTH_LONG
                )
            val snackBarView = snack.view
            val tv = snackBarView.findViewById(R.id.snackbar_text) as TextView
            snack.setAction(R.string.agree) {
                snack.dismiss()
            }
            tv.setTextColor(Color.RED)
            snack.show()
            return
        } else {
            showPrintDialog(cus, false, true)
        }
    }

    /**
     * Nothing is done for the whole batch; each printed customer is refreshed through
     * onPrintedUpdate.
     */
    override fun onPrinted(items: List<Customer>) {

    }

    /**
     * Refreshes the printed customer's row, for example its print count.
     */
    override fun onPrintedUpdate(item: Customer) {
        customerUpdateUI(item)
    }

    /**
     * Viewing and printing from a row take the same path.
     */
    override fun onView(item: Customer) {
        print(item)
    }

    /**
     * A tap on a row opens the bottom menu for that customer.
     */
    override fun onClicked(item: Customer) {
        showBottomDialog(item)
    }

    /**
     * Reads only this one customer's meter; any read already running is cancelled first.
     */
    override fun onRead(item: Customer) {
        readAll(item)
    }

    override fun onPrint(item: Customer) {
        print(item)
    }

    override fun onShare(item: Customer) {
        share(item)
    }

    /**
     * Each reading raises the counter shown next to the progress bar, then the customer's row is
     * replaced.
     */
    override fun onUpdated(result: Customer) {
        // The reader calls this on the UI thread, where the progress views are changed.
        activity?.runOnUiThread {
            val progress = view!!.findViewById<ProgressBar>(R.id.progress)
            progress.isIndeterminate = true
            readCustomer += 1
            view!!.findViewById<TextView>(R.id.txtProgressValue).text = readCustomer.toString()
        }
        customerUpdateUI(result)
    }

    /**
     * Finds the row with the same id in the current adapter and swaps in the new object, passing
     * it as the change payload. If the customer is not in the shown block, nothing changes on
     * screen.
     */
    private fun customerUpdateUI(result: Customer) {
        activity?.runOnUiThread{
            val myList = view!!.findViewById<RecyclerView>(R.id.list)
            val adapter = myList.adapter as AutoReadCustomerAdapter
            val oldCustomer = adapter.items.firstOrNull { it.id == result.id }
            if (oldCustomer != null) {
                val index = adapter.items.indexOf(oldCustomer)
                adapter.items[index] = result
                adapter.notifyItemChanged(index, result)
            }
        }
    }

    /**
     * Stops the elapsed-time display and switches the bar to a fixed value: the readings received
     * out of the max set in readAll.
     */
    override fun onCancel(msg: String) {
        timer.cancel()
        // A read cancelled in onStop reports here after the view may have been destroyed.
        val progress = view?.findViewById<ProgressBar>(R.id.progress)
        progress?.apply {
            isIndeterminate = false
        }
        view?.findViewById<ProgressBar>(R.id.progress)?.progress = readCustomer
    }

    /**
     * Same end state as onCancel, but here the view must still exist.
     */
    override fun onFinish(result: List<Customer>) {
        timer.cancel()
        val progress = view!!.findViewById<ProgressBar>(R.id.progress)
        progress?.apply {
            isIndeterminate = false
        }
        view!!.findViewById<ProgressBar>(R.id.progress)?.progress = readCustomer
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * An empty field is ignored. Otherwise the new size is stored, the block count is recomputed
     * and currentStep is reset to -1, so nextBlock shows block 0. For example, 23 customers with
     * the size changed from 5 to 10 give 3 blocks, titled 1/3.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (view!!.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.isNullOrEmpty()) {
            return
        }
        val sharedPref =
            activity?.getSharedPreferences(getString(R.string.pref_file_auto_read), MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putInt(
                getString(R.string.pref_print_total),
                view!!.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.toString().toInt()
            )
            apply()
        }
        step =
            Math.ceil((customers?.size ?: 0).toDouble() / view!!.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.toString().toInt().toDouble())
                .toInt().coerceAtLeast(1)
        currentStep = -1
        nextBlock()
    }


    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Only stores the switch state; printAll reads the switch itself each time.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val sharedPref =
            activity?.getSharedPreferences(getString(R.string.pref_file_auto_read), MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putBoolean(
                getString(R.string.pref_print_confirm),
                view!!.findViewById<Switch>(R.id.txtConfirmBeforePrint).isChecked
            )
            apply()
        }
    }

    /**
     * Values below 3 snap back to 3. Setting the progress calls this method again with 3, and that
     * second call stores the value and updates the label.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (progress < 3) {
            seekBar?.progress = 3
            return
        }
        val sharedPref =
            activity?.getSharedPreferences(getString(R.string.pref_file_auto_read), MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putInt(
                getString(R.string.pref_read_delay),
                view!!.findViewById<SeekBar>(R.id.progressDelay).progress
            )
            apply()
        }
        view!!.findViewById<TextView>(R.id.txtDelay).text =
            getString(R.string.reading_delay_time) + " " + view!!.findViewById<SeekBar>(R.id.progressDelay).progress + " " + getString(
                R.string.second
            )
    }


    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * The print button prints the collected customers of the shown block only; next and previous
     * move between blocks.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPrint -> {
                val collected = customersBlock?.filter { it.is_collected }?.toTypedArray()
                printAll(*collected!!)
            }
            R.id.btnNext -> nextBlock()
            R.id.btnPrevious -> previousBlock()
        }
    }

    private fun nextBlock() {
        val totalPrint = view!!.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.toString().toIntOrNull() ?: return
        // While the block size is empty the shown block stays. currentStep starts at -1, so the
        // first call shows block 0. Past the last block it wraps back to block 0. For example,
        // with 5 blocks, step 4 becomes step 0.
        currentStep = (currentStep + 1) % step

        // The block is drop(size × index).take(size), with the index shifted to the block's first
        // row number. For example, size 5, block 4 and 23 customers drop 20 and keep 3, numbered
        // 21/23 to 23/23. A new adapter replaces the old one each time.
        customersBlock = customers
            ?.drop(totalPrint * currentStep)
            ?.take(totalPrint)?.toMutableList()
        val adapter = customersBlock?.let { AutoReadCustomerAdapter(it, currentStep * totalPrint, customers?.size?:0, this) }
        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view!!.findViewById<TextView>(R.id.txtTitle).text =
            getString(R.string.road) + " " + road + " " + (currentStep + 1) + "/" + step
    }

    /**
     * At block 0 (or -1 before any block), currentStep is first set to step, so the decrement
     * lands on the last block. For example, with 5 blocks, 0 becomes 4; otherwise it just goes
     * down by one.
     */
    private fun previousBlock() {
        val totalPrint = view!!.findViewById<EditText>(R.id.txtTotalPrintInvoice).text.toString().toIntOrNull() ?: return
        if (currentStep <= 0) {
            currentStep = step
        }
        currentStep = (currentStep - 1) % step
        customersBlock = customers
            ?.drop(totalPrint * currentStep)
            ?.take(totalPrint)?.toMutableList()
        val adapter = customersBlock?.let { AutoReadCustomerAdapter(it, currentStep * totalPrint, customers?.size?:0, this) }
        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view!!.findViewById<TextView>(R.id.txtTitle).text =
            getString(R.string.road) + " " + road + " " + (currentStep + 1) + "/" + step
    }

    private fun printAll(vararg params: Customer) {
        // With confirmation on, a dialog is built for each customer passed in. Agreeing in a
        // dialog opens that customer's invoice. With confirmation off, all invoices open right away.
        if (view!!.findViewById<Switch>(R.id.txtConfirmBeforePrint).isChecked) {
            // Every dialog is shown at once in this loop, and none can be cancelled, so each one
            // needs an answer.
            for (customer in params) {
                val alert = AlertDialog.Builder(context)
                    .setTitle(R.string.print_invoice)
                    .setMessage("បោះពុម្ពវិក្កយបត្រអតិថិជនបន្ទាប់?")
                    .setPositiveButton(R.string.agree) { _, _ ->
                        showPrintDialog(customer)
                    }
                    .setNegativeButton(getString(R.string.disagree)) { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                    .setCancelable(false)
                    .create()
                alert.show()
            }
        } else {
            for (cus in params) {
                showPrintDialog(cus)
            }
        }

    }

    /**
     * Opens the invoice as a dialog fragment for the customer's customer_id, which must not be
     * null. If the fragment is not attached to an activity, nothing is shown.
     */
    private fun showPrintDialog(customer: Customer, isPrint: Boolean = true, isShare: Boolean = false) {
        val invoiceFragment =
            InvoiceFragment.newInstance(customer.customer_id!!, isPrint, isShare)
        invoiceFragment.setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.TransparentDialog
        )
        activity?.let {
            invoiceFragment.show(
                it.supportFragmentManager!!,
                invoiceFragment.tag
            )
        }
    }

    /**
     * Opens the menu dialog with this fragment as its listener; it is skipped when there is no
     * fragment manager.
     */
    private fun showBottomDialog(customer: Customer) {
        val menuDialog = MenuDialog.newInstance(customer, this)
        fragmentManager?.let {
            menuDialog.show(it, menuDialog.tag)
        }
    }

    /**
     * Any running read is cancelled, and only customers whose meter code passes isMatch are sent
     * to the reader. The bar's max is that count, and the delay is converted from seconds to
     * milliseconds.
     */
    private fun readAll(vararg params: Customer) {
        if (loraDriver?.status == AsyncTask.Status.RUNNING) {
            loraDriver?.cancel(true)
            timer.cancel()
        }
        val matching = params.filter { isMatch(it.meter_code) }
        readCustomer = 0
        view!!.findViewById<ProgressBar>(R.id.progress).progress = 0
        view!!.findViewById<ProgressBar>(R.id.progress).max = matching.count()
        view!!.findViewById<ProgressBar>(R.id.progress).isIndeterminate = true
        view!!.findViewById<TextView>(R.id.txtProgressValue).text = ""
        view!!.findViewById<TextView>(R.id.txtProgressMax).text =
            view!!.findViewById<ProgressBar>(R.id.progress).max.toString()
        val timeBetweenReq = view!!.findViewById<SeekBar>(R.id.progressDelay).progress * 1000
        loraDriver = LoraManager(requireContext(), this, timeBetweenReq)
        loraDriver?.execute(*matching.toTypedArray())

        // The timer allows two delays per meter. For example, 10 matching meters at 6 s give 2 ×
        // 10 × 6000 = 120000 ms. With no matching meter, the timer has zero length.
        val totalReadingTime = (2 * matching.size) * timeBetweenReq
        timer = ReadTimer(totalReadingTime.toLong(), 1000)
        timer.start()
    }


    /**
     * Counts elapsed time upward once per interval; the millisInFuture length only limits how long
     * it keeps ticking. Creating it clears the duration text when a view exists.
     */
    inner class ReadTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        private var sec = 0L

        init {
            view?.findViewById<TextView>(R.id.txtDuration).apply {
                this?.text = ""
            }
        }

        /**
         * sec counts ticks since start. The text is whole hours plus mm:ss. For example, sec 75
         * shows 0:01:15, and sec 3725 shows 1:02:05.
         */
        override fun onTick(millisUntilFinished: Long) {
            ++sec
            var date = Date(java.util.concurrent.TimeUnit.SECONDS.toMillis(sec))
            var hour = java.util.concurrent.TimeUnit.SECONDS.toHours(sec)
            view?.findViewById<TextView>(R.id.txtDuration)?.apply {
                text =
                    ("$hour:" + SimpleDateFormat("mm:ss").format(date))
            }
        }

        override fun onFinish() {
        }

    }


    /**
     * items is mutable so customerUpdateUI can replace entries. step is the full-list index of the
     * first row, and total is the road's customer count, both used only for numbering.
     */
    class AutoReadCustomerAdapter(
        val items: MutableList<Customer>,
        private val step: Int,
        private val total: Int,
        private val callback: ListItemClickListener<Customer>
    ) :
        RecyclerView.Adapter<AutoReadCustomerAdapter.ViewHolder>() {
        class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.auto_read_item_customer, parent, false))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val customer = items[position]

            with(holder.itemView) {
                findViewById<TextView>(R.id.txtMeterCode).text = customer.meter_code
                findViewById<TextView>(R.id.txtCustomer).text =
                    customer.customer_name
                findViewById<TextView>(R.id.txtEnd).text =
                    formatUsage(customer.invoice.end_usage)
                findViewById<TextView>(R.id.txtStart).text =
                    formatUsage(customer.invoice.start_usage)
                findViewById<TextView>(R.id.txtUsage).text =
                    formatUsage(customer.invoice.total_usage)

                // Row number within the whole road. For example, offset 20 and position 2 show
                // 23/23.
                findViewById<TextView>(R.id.txtCustomerNo).text = (step + position + 1).toString() + "/" + total
                findViewById<TextView>(R.id.txtSettleAmount).text =
                    formatStringCurrency(customer.invoice.settle_amount, customer.invoice.currency)

                // Left empty until the invoice has been printed at least once.
                findViewById<TextView>(R.id.txtPrintTimes).text =
                    if (customer.invoice.print_count > 0) context.getString(R.string.print_time) +" "+ customer.invoice.print_count +" "+ context.getString(R.string.times) else ""

                // Customers without a LoRa meter show no battery text and no icon.
                val level = customer.loraMeter?.let { batteryLevel(customer.loraMeter!!) }
                findViewById<TextView>(R.id.txtBattery).text =
                    if (level != null) "$level%" else ""
                findViewById<TextView>(R.id.txtBattery).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    customer.loraMeter?.let { batteryDrawable(it) },
                    null,
                    null,
                    null
                )

                // Listeners are set again on every bind, so a recycled row always calls back with
                // the customer it now shows.
                setOnClickListener {
                    callback.onClicked(customer)
                }
                findViewById<ImageButton>(R.id.btnPrintCustomer).setOnClickListener {
                    callback.onPrint(customer)
                }
                findViewById<ImageButton>(R.id.btnShare).setOnClickListener {
                    callback.onShare(customer)
                }
                findViewById<ImageButton>(R.id.btnReadCustomer).setOnClickListener {
                    callback.onRead(customer)
                }
            }
        }

        override fun getItemCount(): Int = items.size

    }

    fun getRoad(): String {
        return road
    }

    /**
     * onViewCreated sets road from the arguments, replacing any value set here earlier.
     */
    fun setRoad(road: String) {
        this.road = road
    }

}
