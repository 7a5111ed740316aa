/*
 * Shows the current user's purchase history as a vertical list with a header row. Each time the
 * fragment resumes it shows a loading indicator and requests the purchase list for the user's uid
 * from PointsLogicApi. Both outcomes hide the indicator, and a successful response is handed to
 * the adapter. The adapter keeps position 0 for a header and maps every later position to the
 * purchase one index earlier. It also shows or hides an empty-list message on the fragment's view,
 * and each item holder fills in its text fields and starts a thumbnail download.
 */
package co.vellezo.offerwall.integration.points.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.vellezo.offerwall.VellezoInternal
import co.vellezo.offerwall.R
import co.vellezo.offerwall.integration.points.CircularImageView
import co.vellezo.offerwall.integration.points.api.PointsLogicApi
import co.vellezo.offerwall.integration.points.data.Purchase
import co.vellezo.offerwall.ui.base.BaseFragment
import co.vellezo.offerwall.utils.ImageLoader
import io.reactivex.functions.Consumer

class PurchaseListFragment : BaseFragment() {

    /**
     * Set in onCreateView and used by the success callback in onResume, so the view must be
     * created before data arrives.
     */
    private lateinit var listAdapter: PurchaseListFragment.RecyclerAdapter
    private var selectedProductId: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_purchase_list, container, false)
        setHasOptionsMenu(true)

        val gridView = root.findViewById<RecyclerView>(R.id.product_list)
        val layoutManager = object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {}
        gridView.layoutManager = layoutManager
        listAdapter = RecyclerAdapter()
        gridView.adapter = listAdapter

        gridView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {}
        )

        // This looks up the same product_list view as above, so the new adapter replaces the first
        // one and is the one listAdapter refers to.
        val recyclerView = root.findViewById<RecyclerView>(R.id.product_list)
        listAdapter = RecyclerAdapter()
        recyclerView.adapter = listAdapter
        return root;
    }

    override fun onResume() {
        super.onResume()

        this.setLoadingIndicator(true)
        // This runs on every resume, so the list reloads whenever the fragment returns to the
        // foreground; the not-null assertions throw if the shared instance, user or uid is null.
        PointsLogicApi.getPurchaseList(VellezoInternal.shared!!.user!!.uid!!, 0)
            .subscribe(
                Consumer { response ->
                    this.setLoadingIndicator(false)

                    listAdapter.setData(response.purchases)
                },
                Consumer { e -> this.setLoadingIndicator(false) }
            )
    }

    inner class RecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var dataSet: List<Purchase> = emptyList()
        private var headerView: View? = null

        private var TYPE_HEADER = 0
        private val TYPE_ITEM = 1

        /**
         * view!! throws if the fragment's view has already been destroyed when the response
         * arrives.
         */
        fun setData(purchaseList: List<Purchase>) {
            dataSet = purchaseList

            if (dataSet.isEmpty()) {
                view!!.findViewById<TextView>(R.id.alertMessge).visibility = View.VISIBLE
            } else {
                // INVISIBLE hides the message but keeps its layout space.
                view!!.findViewById<TextView>(R.id.alertMessge).visibility = View.INVISIBLE
            }

            updateHeaderInfo()
            notifyDataSetChanged()
        }

        private fun updateHeaderInfo() {
            try {
                headerView?.run {
                }

                headerView?.setOnClickListener(View.OnClickListener { })
            } catch (e: Exception) {
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == TYPE_HEADER) {
                // The inflated header is kept so updateHeaderInfo can reach it after binding.
                headerView = layoutInflater.inflate(R.layout.purchase_listview_header, parent, false)
                return HeaderViewHolder(headerView!!)
            }
            return ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.purchase_list_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The header holder fails the safe cast, so nothing is bound at position 0.
            val itemHolder = holder as? ItemViewHolder
            // position 0 is the header, so items are shifted by one
            itemHolder?.bind(dataSet.getOrNull(position - 1))
        }

        /**
         * One extra row for the header: three purchases give four rows (header at 0, purchases at
         * 1 to 3), and an empty list gives the header alone.
         */
        override fun getItemCount(): Int = dataSet.size + 1

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_HEADER
            else TYPE_ITEM
        }

        private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(purchase: Purchase?) {
            purchase?.run {
                // The first ten characters of createdAt are kept, with each dash replaced by a
                // dot; this throws if createdAt is null or shorter than ten characters.
                itemView.findViewById<TextView>(R.id.dateLabel).setText(
                        purchase.createdAt!!.substring(0, 10).replace("-", ".")
                )
                itemView.findViewById<TextView>(R.id.brandNameLabel).setText(
                        purchase.brandName
                )
                itemView.findViewById<TextView>(R.id.productNameLabel).setText(
                        purchase.productName
                )
                itemView.findViewById<TextView>(R.id.pointsLabel).setText(
                        String.format("+%,d", purchase.points)
                )

                // This reads the fragment's activity, which is null once the fragment is detached;
                // in that case the thumbnail download is skipped.
                val activity = activity

                if (activity != null && purchase.thumbnailUrl != null) {
                    ImageLoader.downloadFileAsync(
                            activity!!,
                            purchase.thumbnailUrl!!,
                            itemView.findViewById<CircularImageView>(R.id.thumbnail)
                    )
                }
            }
        }
    }
}
