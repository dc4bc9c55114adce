/*
 * Shows the stored scans as a vertical list of cards, and a floating button that starts a new
 * scan. When the view is built, the fragment creates an OcrViewModel and observes its scan list
 * for as long as the view lives. Each list it receives replaces the adapter, and a card position
 * remembered in ScansAdapter is scrolled to once. The button passes control to the host activity
 * through Executable.
 */
package za.co.zalvito.softscribe.ui.fragments.ocr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ui.listener.Executable
import app.ui.scans.ScansAdapter
import za.co.zalvito.softscribe.application.SoftScribeApp
import za.co.zalvito.softscribe.zalvito.R

class OcrFragment : Fragment() {

    private lateinit var ocrViewModel: OcrViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_ocr, container, false)
        val scanFab = view.findViewById<FloatingActionButton>(R.id.scan_fab)
        // Calling create() on the factory builds a new OcrViewModel every time the view is
        // created, rather than taking one kept in the fragment's ViewModelStore.
        ocrViewModel = ViewModelProvider.AndroidViewModelFactory(SoftScribeApp.getAppInstance()).create(
                OcrViewModel::class.java)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The cards are recycled when the list leaves the screen, so each stops listening for progress.
        linearLayoutManager.recycleChildrenOnDetach = true
        val scansList = view.findViewById<RecyclerView>(R.id.scanned_cards)
        scansList.layoutManager = linearLayoutManager
        // If the database could not be opened, scannedImages is null and no observer is attached,
        // so the list gets no adapter. Observing with viewLifecycleOwner stops updates once this
        // view is destroyed.
        ocrViewModel.scannedImages?.observe(viewLifecycleOwner,
                Observer { images ->
                    val recyclerView = requireView().findViewById<RecyclerView>(R.id.scanned_cards)
                    // Each new list gets a fresh adapter built over the whole list; the old
                    // adapter is not updated.
                    recyclerView.adapter = ScansAdapter(requireContext(), images)
                    // Scroll to the remembered card once, then clear the marker
                    if (ScansAdapter.selectedPosition >= 0) {
                        recyclerView.smoothScrollToPosition(ScansAdapter.selectedPosition)
                        ScansAdapter.selectedPosition = -1
                    }
                })
        scanFab.setOnClickListener {
            // The host activity must implement Executable; otherwise this cast throws.
            val navigator = activity as Executable
            navigator.execute()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
