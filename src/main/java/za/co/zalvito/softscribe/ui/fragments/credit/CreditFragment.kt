/*
 * Shows the scan balance and lets the user pick one of three scan packs to buy. onCreateView
 * observes the balance LiveData from CreditViewModel and wires the balance button to
 * showPurchaseDialog, which lists the three packs from BillingManager as radio buttons. The radio
 * listeners record the choice in selectedIndex. The complete button maps that choice to
 * SkuDetails, builds BillingFlowParams and hands them to the host activity through
 * OnFragmentInteractionListener. onAttach requires the host to implement that interface, and
 * onDetach drops the reference.
 */
package za.co.zalvito.softscribe.ui.fragments.credit

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingManager
import app.database.entity.ContactEntity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import za.co.zalvito.softscribe.application.SoftScribeApp
import za.co.zalvito.softscribe.zalvito.R

class CreditFragment : Fragment() {
    private lateinit var creditViewModel: CreditViewModel
    /**
     * A value of -1 means nothing is chosen, and the complete button maps it, like any value
     * outside 0 to 2, to no purchase.
     */
    private var selectedIndex = -1
    private var listener: OnFragmentInteractionListener? = null

    private fun showPurchaseDialog() {

        val purchaseDialog = Dialog(requireContext())
        purchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        purchaseDialog.setContentView(R.layout.radiobutton_dialog)
        purchaseDialog.setCancelable(true)
        purchaseDialog.setCanceledOnTouchOutside(true)

        val purchaseIds = ArrayList<String>()

        // Each label joins the pack's title and price, and a null value shows as the text null in
        // the label.
        purchaseIds.add("${BillingManager.fiftyScansDetails?.title} - ${BillingManager.fiftyScansPrice}")
        purchaseIds.add("${BillingManager.oneHundredScansDetails?.title} - ${BillingManager.oneHundredScansPrice}")
        purchaseIds.add("${BillingManager.twoHundredFiftyScansDetails?.title} - ${BillingManager.twoHundredFiftyScansPrice}")

        val radioGroup = purchaseDialog.findViewById<RadioGroup>(R.id.radio_group)
        val radioButton1 = RadioButton(requireContext())
        val radioButton2 = RadioButton(requireContext())
        val radioButton3 = RadioButton(requireContext())
        val completePurchase = purchaseDialog.findViewById<Button>(R.id.complete_purchase_button)

        radioButton1.text = purchaseIds[0]
        radioGroup.addView(radioButton1)

        radioButton2.text = purchaseIds[1]
        radioGroup.addView(radioButton2)

        radioButton3.text = purchaseIds[2]
        radioGroup.addView(radioButton3)

        // The radio group keeps one button checked at a time, so only the newly checked button's
        // listener writes selectedIndex.
        radioButton1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedIndex = 0
            }
        }

        radioButton2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedIndex = 1
            }
        }

        radioButton3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedIndex = 2
            }
        }

        // Checking the first button on show sets selectedIndex to 0, making the first pack the
        // default. The complete button's click handler is attached only after a 1000 ms delay
        // posted to the main thread's looper, so taps in the first second neither dismiss the
        // dialog nor start a purchase.
        purchaseDialog.setOnShowListener {
            radioButton1.isChecked = true
            Handler().postDelayed(
                {
                    completePurchase.setOnClickListener {
                        purchaseDialog.dismiss()

                        val selectedSku: SkuDetails? = when (selectedIndex) {
                            0 -> BillingManager.fiftyScansDetails
                            1 -> BillingManager.oneHundredScansDetails
                            2 -> BillingManager.twoHundredFiftyScansDetails
                            else -> null
                        }

                        // When the choice has no SkuDetails, the dialog just closes without a
                        // purchase.
                        if (selectedSku != null) {
                            val builder = BillingFlowParams.newBuilder()
                            builder.setSkuDetails(selectedSku)

                            val flow = builder.build()
                            // The flow is dropped silently if the fragment has been detached,
                            // since listener is then null.
                            notifyPurchaseListener(flow)
                        }
                    }
                }, 1000
            )
        }

        purchaseDialog.show()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_credit, container, false)

        val balanceValueTextView: TextView = view.findViewById(R.id.scan_balance_value)
        // create builds a new CreditViewModel on each call instead of taking one kept by a
        // ViewModelStore, so every new view gets its own instance.
        creditViewModel = ViewModelProvider.AndroidViewModelFactory(SoftScribeApp.getAppInstance())
            .create(CreditViewModel::class.java)
        val balance = creditViewModel.balance
        val balanceObserver = BalanceObserver(balanceValueTextView)

        // The observer stops with the view's lifecycle. When the database is unavailable, balance
        // is null and the text keeps its layout value.
        balance?.observe(viewLifecycleOwner, balanceObserver)

        view.findViewById<Button>(R.id.scan_balance_button).setOnClickListener {
            showPurchaseDialog()
        }

        return view
    }

    private fun notifyPurchaseListener(flowParams: BillingFlowParams?) {
        listener?.onPurchaseSelected(flowParams)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // A host that does not implement the interface fails at attach time.
            throw RuntimeException(
                context.toString()
                        + " must implement OnFragmentInteractionListener"
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    interface OnFragmentInteractionListener {
        fun onPurchaseSelected(flowParams: BillingFlowParams?)
    }

    /**
     * Shows the first contact's clientId as the balance. A null list throws on !!, and an empty
     * one throws at balance[0].
     */
    class BalanceObserver(private val balanceView: TextView) : Observer<List<ContactEntity>> {
        override fun onChanged(o: List<ContactEntity>?) {
            setBalanceText(o!!)
        }

        fun setBalanceText(balance: List<ContactEntity>) {
            val firstItem = balance[0]
            balanceView.text = firstItem.clientId.toString()
        }
    }
}
