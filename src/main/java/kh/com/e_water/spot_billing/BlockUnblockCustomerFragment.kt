/*
 * Shows the customers on one road at a time so the user can mark each one for blocking or
 * unblocking. When the view is created, it takes areas and roads from ReportLogic for the current
 * status, picks the first of each, and fills a RecyclerView from UnBlockCustomerLogic. The next
 * and previous buttons step roadIndex through listRoad, wrapping at both ends. A search, a new
 * area or a mode switch restarts at the first road. Tapping a row or its checkbox writes a new
 * METER_RELAY_STATUS into the item and passes it straight to saveCustomer through onItemClick.
 */
package kh.com.e_water.spot_billing

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import kh.com.e_water.spot_billing.auto_read.ItemClickListener
import kh.com.e_water.spot_billing.logics.ReportLogic
import kh.com.e_water.spot_billing.logics.UnBlockCustomerLogic
import kh.com.e_water.spot_billing.logics.formatShortDate
import kh.com.e_water.spot_billing.models.UnBlockCustomer

class BlockUnblockCustomerFragment : Fragment(), ItemClickListener<UnBlockCustomer>, View.OnClickListener,
    TextView.OnEditorActionListener {
    private var selectAreaChangeListener: SelectAreaChangeListener? = null
    /**
     * Matches isBlock: 3 in block mode and 2 in unblock mode. SwitchMenu sets it and copies it to
     * the shared STATUS.
     */
    private var status: Int = 3
    /**
     * Computed only in onViewCreated and used only for the first area and road queries, before any
     * mode switch.
     */
    private var orderStatus: Int = 3
    /**
     * Starts true, so the screen opens in block mode. SwitchMenu flips it, and the adapter is
     * rebuilt with the new value on every road change.
     */
    private var isBlock: Boolean = true
    private var logic: UnBlockCustomerLogic? = null
    private var customersBlock: List<UnBlockCustomer>? = null
    private var Addresslogic: ReportLogic? = null
    private var listArea: List<String>? = null
    private var listRoad: List<String>? = null
    private var area = ""
    private var road = ""
    private var tmpCus: UnBlockCustomer? = null
    /**
     * -1 means "before the first road". nextRoad increments before reading, so -1 becomes index 0.
     */
    private var roadIndex: Int = -1

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnArea -> {
                try {
                    val btnArea: Button = requireView().findViewById(R.id.btnArea)
                    val selectAreaFragment = SelectAreaFragment.newInstance(btnArea.text.toString())
                    // Registers this fragment as the target with request code SELECT_AREA, so the
                    // picked area comes back through onActivityResult.
                    selectAreaFragment.setTargetFragment(this, SELECT_AREA)
                    selectAreaFragment.show(
                        (this.context as AppCompatActivity).supportFragmentManager, BlockUnblockCustomerFragment::class.java.name
                    )
                } catch (e: Exception) {

                }
            }

            // Flips between block and unblock mode and reloads roads for the shown area.
            R.id.btnUnBlock -> {
                this.SwitchMenu()
            }
            R.id.btnNext -> {
                nextRoad()
            }

            R.id.btnPrevious -> {
                previousRoad()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_block_unblock_customer, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The double-bang throws if App has no session, so a session must exist before this view
        // is created.
        logic = UnBlockCustomerLogic(App.instance.session!!)
        // isBlock is true on first creation, so this gives 3.
        orderStatus = if (isBlock) 3 else 2
        Addresslogic = ReportLogic(App.instance.session!!)
        listArea = Addresslogic?.getArea(orderStatus)
        requireView().findViewById<Button>(R.id.btnArea).text = getString(R.string.no_area)
        // The area button gets a click listener only when at least one area exists. Otherwise it
        // keeps the no_area text and cannot open the picker.
        if (listArea!!.size != 0) {
            requireView().findViewById<Button>(R.id.btnArea).text = listArea!![0];

            requireView().findViewById<Button>(R.id.btnArea).setOnClickListener(this)
        }
        // Reads the area back from the button, so area is either the first area or the no_area
        // string.
        area = requireView().findViewById<Button>(R.id.btnArea).text.toString()
        listRoad = Addresslogic?.getRoad(orderStatus, area)
        if (listRoad!!.size != 0)
            // If the area has no roads, road stays empty.
            road = listRoad!![0]
        // This first load uses a single-space key. Its result is replaced by the nextRoad call at
        // the end of this method.
        customersBlock = logic?.loadCustomerByRoad(area, road, isBlock, " ")

        requireView().findViewById<Button>(R.id.btnUnBlock).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnNext).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnPrevious).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.txtSearch).setOnEditorActionListener(this)

        // With roadIndex at -1, this moves to road 0, loads it with the current search text and
        // attaches the adapter.
        nextRoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_AREA && resultCode == Activity.RESULT_OK) {
            requireView().findViewById<Button>(R.id.btnArea).text = data?.getStringExtra("area")
            selectAreaChangeListener?.onChangeListener(requireView().findViewById<Button>(R.id.btnArea).text.toString())
            // Flips isBlock ahead of time because SwitchMenu flips it again. The mode stays the
            // same, and only the roads are reloaded for the new area, starting at the first one.
            isBlock = !isBlock
            this.SwitchMenu()

        }
    }

    /**
     * Toggles the mode, updates the button and label text, and reloads roads for the area shown on
     * the button.
     */
    private fun SwitchMenu() {
        isBlock = !isBlock
        if (isBlock) {
            requireView().findViewById<Button>(R.id.btnUnBlock).text = getString(R.string.customer_block)
            requireView().findViewById<TextView>(R.id.lblUnBlock).text = getString(R.string.block)
            status = 3
        } else {
            requireView().findViewById<Button>(R.id.btnUnBlock).text = getString(R.string.customer_unblock)
            requireView().findViewById<TextView>(R.id.lblUnBlock).text = getString(R.string.unblock)
            status = 2
        }
        STATUS = status
        area = requireView().findViewById<Button>(R.id.btnArea).text as String
        // Uses status here, not orderStatus, so the roads match the new mode.
        listRoad = Addresslogic?.getRoad(status, area)
        // Resets the index so the following nextRoad starts at road 0.
        roadIndex = -1
        nextRoad()
    }
    /**
     * Moves to the next road and rebuilds the list for it. With 3 roads, roadIndex goes 0, 1, 2,
     * then back to 0.
     */
    private fun nextRoad(){
        val keySearch = requireView().findViewById<TextInputEditText>(R.id.txtSearch).text.toString()
        // Cleared first so that, when there are no roads, the adapter below is set to null and the
        // list empties.
        customersBlock = null
        if(this.listRoad!!.size != 0){
            roadIndex++
            if(roadIndex == this.listRoad!!.size)
                roadIndex = 0
            road = this.listRoad!![roadIndex]
            customersBlock = logic?.loadCustomerByRoad(area, road,isBlock,keySearch)
        }

        val adapter = if (customersBlock != null)
            // A new adapter is built on each move so it captures the current isBlock.
            UnBlockCustomerAdapter(customersBlock!!, isBlock, this)
        else null
        val rvCustomer = requireView().findViewById<RecyclerView>(R.id.list)
        rvCustomer.adapter = adapter
    }
    /**
     * Mirror of nextRoad going backwards. Right after a reset to -1, a press lands on the last
     * road: with 3 roads, index 2.
     */
    private fun previousRoad(){
        val keySearch = requireView().findViewById<TextInputEditText>(R.id.txtSearch).text.toString()
        customersBlock = null
        if(this.listRoad!!.size != 0){
            roadIndex -= 1
            if(roadIndex < 0)
                roadIndex = this.listRoad!!.size - 1
            road = this.listRoad!![roadIndex]
            customersBlock = logic?.loadCustomerByRoad(area, road,isBlock,keySearch)
        }

        val adapter = if (customersBlock != null)
            UnBlockCustomerAdapter(customersBlock!!,isBlock, this)
        else null
        val rvCustomer = requireView().findViewById<RecyclerView>(R.id.list)
        rvCustomer.adapter = adapter
    }
    /**
     * Saves each toggle as soon as it happens. No separate confirm step exists here.
     */
    override fun onItemClick(item: UnBlockCustomer) {
        logic?.saveCustomer(item)

    }

    interface SelectAreaChangeListener {
        fun onChangeListener(area: String)
    }

    /**
     * isBlock is fixed when the adapter is built. Click handlers change the items in place, so the
     * list keeps the new status if rows are rebound.
     */
    class UnBlockCustomerAdapter(
        val items: List<UnBlockCustomer>,private val isBlock:Boolean ,val callBack: ItemClickListener<UnBlockCustomer>
    ) : RecyclerView.Adapter<UnBlockCustomerAdapter.ViewHolder>() {
        class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.block_unblock_item_customer, parent, false))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return UnBlockCustomerAdapter.ViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: UnBlockCustomerAdapter.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.txtMeter).text = item.METER_CODE
            holder.itemView.findViewById<TextView>(R.id.txtCustomer).text = "${item.CUSTOMER_CODE}-${item.FULL_NAME}"
            holder.itemView.findViewById<TextView>(R.id.txtRoad).text = item.BOX_CODE
            holder.itemView.findViewById<TextView>(R.id.txtAmount).text = "${item.DUE_AMOUNT} ${item.CURRENCY_SIGN}"
            holder.itemView.findViewById<TextView>(R.id.txtDuedate).text = item.DUE_DATE.formatShortDate()
            val chk = holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock)
            // Ticked when the meter's relay status already equals the ordered one.
            chk.isChecked = (item.METER_RELAY_STATUS == item.ORDER_RELAY_STATUS)

            // Row color follows the meter relay status: 3 is red, 2 is blue, any other value is
            // black.
            if (item.METER_RELAY_STATUS == 3) {

                holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.txtMeter).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.txtCustomer).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.txtDuedate).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.txtAmount).setTextColor(Color.RED)

            } else if (item.METER_RELAY_STATUS == 2) {
                holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLUE)
                holder.itemView.findViewById<TextView>(R.id.txtMeter).setTextColor(Color.BLUE)
                holder.itemView.findViewById<TextView>(R.id.txtCustomer).setTextColor(Color.BLUE)
                holder.itemView.findViewById<TextView>(R.id.txtDuedate).setTextColor(Color.BLUE)
                holder.itemView.findViewById<TextView>(R.id.txtAmount).setTextColor(Color.BLUE)
            }
            else{

                holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLACK)
                holder.itemView.findViewById<TextView>(R.id.txtMeter).setTextColor(Color.BLACK)
                holder.itemView.findViewById<TextView>(R.id.txtCustomer).setTextColor(Color.BLACK)
                holder.itemView.findViewById<TextView>(R.id.txtDuedate).setTextColor(Color.BLACK)
                holder.itemView.findViewById<TextView>(R.id.txtAmount).setTextColor(Color.BLACK)
            }

            // A tap anywhere on the row flips the checkbox by hand, then applies the same status
            // rules as the checkbox handler below.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked = !holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked
                    // Block mode: ticked sets 3 and red, unticked sets 0 and black. Unblock mode:
                    // ticked sets 2 and blue, unticked sets 0 and black. Every branch passes the
                    // item to the callback.
                    if(isBlock) {
                        if (holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked) {
                            item.METER_RELAY_STATUS = 3
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.RED)
                            callBack.onItemClick(item)

                        } else {
                            item.METER_RELAY_STATUS = 0
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLACK)
                            callBack.onItemClick(item)
                        }
                    }else{
                        if (!holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked) {
                            item.METER_RELAY_STATUS = 0
                            holder.itemView.findViewById<TextView>(R.id.txtAmount).getCurrentTextColor()

                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLACK)
                            callBack.onItemClick(item)
                        } else {
                            item.METER_RELAY_STATUS = 2
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLUE)
                            callBack.onItemClick(item)
                        }
                    }
                    // The other four fields copy txtRoad's color, so the whole row ends up one
                    // color.
                    holder.itemView.findViewById<TextView>(R.id.txtMeter).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtCustomer).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtDuedate).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtAmount).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                }
            })

            // By the time this runs, the checkbox has already toggled itself, so there is no
            // manual flip here, unlike the row handler.
            holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    if(isBlock) {
                        if (holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked) {
                            item.METER_RELAY_STATUS = 3
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.RED)
                            callBack.onItemClick(item)

                        } else {
                            item.METER_RELAY_STATUS = 0
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLACK)
                            callBack.onItemClick(item)
                        }
                    }else{
                        if (!holder.itemView.findViewById<CheckBox>(R.id.chkUnBlock).isChecked) {
                            item.METER_RELAY_STATUS = 0
                            holder.itemView.findViewById<TextView>(R.id.txtAmount).getCurrentTextColor();

                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLACK)
                            callBack.onItemClick(item)
                        } else {
                            item.METER_RELAY_STATUS = 2
                            holder.itemView.findViewById<TextView>(R.id.txtRoad).setTextColor(Color.BLUE)
                            callBack.onItemClick(item)
                        }
                    }
                    holder.itemView.findViewById<TextView>(R.id.txtMeter).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtCustomer).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtDuedate).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                    holder.itemView.findViewById<TextView>(R.id.txtAmount).setTextColor(holder.itemView.findViewById<TextView>(R.id.txtRoad).getCurrentTextColor());
                }
            })
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Handles the search field's editor actions, with the search text acting as a filter.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (v?.id == R.id.txtSearch) {
            // Search, Go and unspecified actions all restart at road 0, and nextRoad reads the
            // typed key.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                roadIndex=-1
                nextRoad()
            }
        }
        // Returns true for every action and view, so the editor event is always consumed.
        return true
    }
    companion object {
        /**
         * Request code matched in onActivityResult to recognize the area picker's result.
         */
        private const val SELECT_AREA: Int = 22
        const val AREA = "area"
        /**
         * Shared across all instances. newInstance and SwitchMenu write it, and it holds 3 or 2
         * after a switch.
         */
        var STATUS: Int = 2

        /**
         * Stores the area in the arguments under AREA. status goes to the shared STATUS rather
         * than the bundle, so it is not kept with this fragment's arguments.
         */
        fun newInstance(area: String, status: Int): BlockUnblockCustomerFragment {
            val fragment = BlockUnblockCustomerFragment()
            val args = Bundle()
            args.putString(AREA, area)
            STATUS = status
            fragment.arguments = args
            return fragment
        }


    }
}
