/*
 * Pages the sales history into a header-plus-cards list. loadMore reads one page of PAGE_SIZE
 * orders on the IO dispatcher, appends it to orders and redraws; the scroll listener calls it near
 * the bottom, and reload resets the state before calling it. The fields orders, loadJob,
 * endReached and loadFailed are shared by the listener, the loader and the adapter, and are
 * touched only on the main thread. An order address passed in is opened once, on first creation,
 * before the first page is read.
 */
package com.garnolin.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garnolin.android.R
import com.garnolin.android.analytics.SmugAnalyticsUtil
import com.garnolin.android.api.SmugUserOperations
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugOrder
import com.garnolin.android.databinding.FragmentSalesHistoryBinding
import com.garnolin.android.databinding.FragmentSalesHistoryHeaderBinding
import com.garnolin.android.databinding.FragmentSalesHistoryItemBinding
import com.garnolin.android.utils.SmugDisplayUtils
import com.garnolin.android.utils.SmugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in user's sales: one card per order with its prices and profit, newest first, read
 * a page at a time as the list is scrolled; pulling down reads it again. A tap opens the order's
 * page. Given an order address (argument or host extra "order.url"), that order's page opens
 * first.
 */
class SmugSalesHistoryFragment : Fragment() {

    private var binding: FragmentSalesHistoryBinding? = null
    /**
     * Outlives the view as a fragment field, but reload clears it each time a view is created.
     */
    private val orders = ArrayList<SmugOrder>()
    /**
     * The page read in flight; a live job blocks further loadMore calls, and the header reads it
     * to tell loading from empty.
     */
    private var loadJob: Job? = null
    private var endReached = false
    /**
     * Set when a page read fails; it stops automatic paging so scrolling does not retry in a loop,
     * until reload clears it on a pull.
     */
    private var loadFailed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSalesHistoryBinding.inflate(inflater, container, false)
        this.binding = binding
        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = Adapter()
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Positions count the header at 0, so with 50 orders the next page is asked for
                // once position 45 shows. onScrolled fires often; loadMore's own guards drop the
                // repeats.
                if (layoutManager.findLastVisibleItemPosition() >= orders.size - PREFETCH_DISTANCE) {
                    loadMore()
                }
            }
        })
        binding.swipeRefresh.setOnRefreshListener {
            SmugAnalyticsUtil.salesHistoryRefresh()
            reload()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on first creation, so recreating the view after a rotation does not open the order
        // page again.
        if (savedInstanceState == null) {
            val orderUrl = arguments?.getString(ORDER_URL) ?: activity?.intent?.getStringExtra(ORDER_URL)
            if (orderUrl != null) {
                openOrder(orderUrl)
            }
        }
        reload()
    }

    override fun onDestroyView() {
        // Cancelling here keeps a late page from touching views that are gone; binding is cleared
        // for the same reason.
        loadJob?.cancel()
        binding = null
        super.onDestroyView()
    }

    private fun reload() {
        // The old read is cancelled first so its page, arriving later, is not appended to the
        // cleared list; withContext rethrows cancellation when it returns, so the rest of that job
        // does not run.
        loadJob?.cancel()
        loadJob = null
        orders.clear()
        endReached = false
        loadFailed = false
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
        loadMore()
    }

    /**
     * Reads the page after the orders shown, unless one is being read or there are no more.
     */
    private fun loadMore() {
        val account = SmugAccount.getInstance() ?: return
        if (loadJob?.isActive == true || endReached || loadFailed) {
            return
        }
        binding?.swipeRefresh?.isRefreshing = true
        // Start counts from 1: the first read asks from 1, and after 50 orders the next asks from
        // 51.
        val start = orders.size + 1
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val page: List<SmugOrder>? = withContext(Dispatchers.IO) {
                try {
                    SmugUserOperations.getSalesHistory(account, start, PAGE_SIZE)
                } catch (t: Throwable) {
                    SmugLog.log("Sales history failed at $start", t)
                    // Any failure becomes null, which the main-thread part below turns into
                    // loadFailed and a toast.
                    null
                }
            }
            binding?.swipeRefresh?.isRefreshing = false
            if (page == null) {
                loadFailed = true
                Toast.makeText(requireContext(), R.string.error_api, Toast.LENGTH_SHORT).show()
            } else {
                // A short page ends paging: 30 orders against a page size of 50 marks the end,
                // while a final page of exactly 50 needs one more, empty, read to find it.
                if (page.size < PAGE_SIZE) {
                    endReached = true
                }
                orders.addAll(page)
            }
            // Redraws in both outcomes so the header can switch between its heading and the empty
            // message.
            binding?.recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    private fun openOrder(url: String) {
        SmugAnalyticsUtil.openOrderDetails(SmugAccount.getInstance(), "Sales History")
        try {
            // The catch keeps an address that no app can handle from crashing the screen; the
            // failure is only logged.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (t: Throwable) {
            SmugLog.log("", t, false)
        }
    }

    private class HeaderHolder(val binding: FragmentSalesHistoryHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    private class OrderHolder(val binding: FragmentSalesHistoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A header (what the list holds, or that it is empty) and one card per order.
     */
    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Position 0 is always the header, even with no orders; order i sits at position i + 1,
         * which onBindViewHolder undoes with position - 1.
         */
        override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_ORDER

        override fun getItemCount(): Int = orders.size + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_HEADER) {
                HeaderHolder(FragmentSalesHistoryHeaderBinding.inflate(inflater, parent, false))
            } else {
                OrderHolder(FragmentSalesHistoryItemBinding.inflate(inflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                // The empty message shows only when no read is running, so an empty list during
                // the first load shows the heading instead.
                val loading = loadJob?.isActive == true
                holder.binding.salesHistoryHeaderText.setText(
                    if (orders.isEmpty() && !loading) R.string.sales_history_empty else R.string.sales_history_header)
                return
            }
            val order = orders[position - 1]
            val item = (holder as OrderHolder).binding
            item.orderName.text = getString(R.string.sales_history_buyer, order.buyerFirstName, order.buyerLastName).trim()
            item.orderNumber.text = getString(R.string.sales_history_order_number, order.orderId)
            item.orderDate.text = SmugDisplayUtils.getTextForISO8601Date(resources, order.datePlaced)
            item.orderStatus.text = order.orderStatus
            item.orderYourPrice.setText(R.string.sales_history_your_price)
            item.orderYourPriceValue.text = order.salePriceTotal
            item.orderBasePrice.setText(R.string.sales_history_base_price)
            item.orderBasePriceValue.text = order.basePriceTotal
            item.orderDifference.setText(R.string.sales_history_difference)
            item.orderDifferenceValue.text = order.priceDifference
            item.orderCoupon.setText(R.string.sales_history_coupon)
            item.orderCouponValue.text = order.couponAmount
            item.orderFees.setText(R.string.sales_history_fees)
            item.orderFeesValue.text = order.feesAndAdjustments
            item.orderGrossProfit.setText(R.string.sales_history_gross_profit)
            item.orderGrossProfitValue.text = order.grossProfit
            item.orderYourProfit.setText(R.string.sales_history_your_profit)
            item.orderYourProfitValue.text = order.netProfit
            if (order.thumbnailUrl != null) {
                Glide.with(item.orderImage.context).load(order.thumbnailUrl).into(item.orderImage)
            } else {
                // Clearing the image keeps a recycled card from showing the previous order's
                // thumbnail.
                item.orderImage.setImageDrawable(null)
            }
            item.salesHistoryCard.setOnClickListener {
                // webUri is preferred and uri is the fallback; with neither, a tap does nothing.
                val url = order.webUri ?: order.uri
                if (url != null) {
                    openOrder(url)
                }
            }
        }
    }

    companion object {
        val FRAGMENT_TAG = "SmugSalesHistoryFragment"
        private const val ORDER_URL = "order.url"
        private const val PAGE_SIZE = 50
        /**
         * How many rows before the end of the list the next page is asked for.
         */
        private const val PREFETCH_DISTANCE = 5
        private const val TYPE_HEADER = 0
        private const val TYPE_ORDER = 1
    }
}
