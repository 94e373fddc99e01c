/*
 * Loads the settings on the IO dispatcher in the view's lifecycle scope. It keeps those with a
 * push value in settings, which the inner Adapter reads directly. A switch calls change, which
 * sends a copy of the setting with the new push value and replaces the list with what the server
 * returns. show fills the list and also writes each push value into preferences, both after
 * loading and after a change. Both network calls show the progress layout while they run, and on
 * failure they show a toast.
 */
package com.garnolin.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garnolin.android.R
import com.garnolin.android.api.SmugUserOperations
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugNotificationSetting
import com.garnolin.android.data.SmugPreferences
import com.garnolin.android.databinding.FragmentNotificationSettingItemBinding
import com.garnolin.android.databinding.FragmentNotificationSettingsBinding
import com.garnolin.android.utils.SmugLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The kinds of push notification the user (host extra "user.nickname") can get, each with a
 * switch. The settings are read from the server; a switch sends the change at once and keeps it
 * as the preference "notification.setting.TYPE.push".
 */
class SmugNotificationSettingsFragment : Fragment() {

    private var binding: FragmentNotificationSettingsBinding? = null
    /**
     * Shared by show and the Adapter. It is changed only on the main thread, after the IO work has
     * returned.
     */
    private val settings = ArrayList<SmugNotificationSetting>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentNotificationSettingsBinding.inflate(inflater, container, false)
        // The binding is also kept in the property so that show and showProgress can reach the
        // views; onDestroyView clears it.
        this.binding = binding
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = Adapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no matching signed-in account nothing is loaded, and the list stays empty.
        val account = getAccount() ?: return
        showProgress(true)
        // The scope belongs to the view's lifecycle, so it is cancelled when the view is
        // destroyed, and a late result is not shown.
        viewLifecycleOwner.lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                try {
                    SmugUserOperations.getNotificationSettings(account)
                } catch (t: Throwable) {
                    SmugLog.log("Unable to read the notification settings", t)
                    // null marks failure for the check below.
                    null
                }
            }
            showProgress(false)
            if (loaded == null) {
                Toast.makeText(requireContext(), R.string.error_api, Toast.LENGTH_SHORT).show()
            } else {
                show(loaded)
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * The account of the host's nickname: the signed-in one when it is that user's.
     */
    private fun getAccount(): SmugAccount? {
        val nickname = activity?.intent?.getStringExtra("user.nickname") ?: return null
        val account = SmugAccount.getInstance()
        // Any other nickname gives null, so the screen neither loads nor changes settings for
        // another user.
        return if (account != null && account.nickName == nickname) account else null
    }

    private fun show(loaded: List<SmugNotificationSetting>) {
        // The whole list is replaced, so after a change the server's full answer is shown.
        settings.clear()
        // Only kinds with a push channel have a switch here.
        settings.addAll(loaded.filter { it.push != null })
        for (setting in settings) {
            // A setting of type T is stored under notification.setting.T.push. The !! cannot fail,
            // because the filter above kept only settings whose push is not null.
            SmugPreferences.edit("notification.setting." + setting.type + ".push", setting.push!!)
        }
        binding?.recyclerView?.adapter?.notifyDataSetChanged()
    }

    private fun showProgress(show: Boolean) {
        binding?.progressLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Sends the new push setting; on failure the switch goes back.
     */
    private fun change(setting: SmugNotificationSetting, push: Boolean) {
        val account = getAccount() ?: return
        // Type, name and email are copied unchanged; only push takes the new value.
        val changed = SmugNotificationSetting(setting.type, setting.name, setting.email, push)
        showProgress(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    SmugUserOperations.setNotificationSetting(account, changed)
                } catch (t: Throwable) {
                    SmugLog.log("Unable to change the notification setting " + setting.type, t)
                    null
                }
            }
            showProgress(false)
            if (result == null) {
                Toast.makeText(requireContext(), R.string.error_api, Toast.LENGTH_SHORT).show()
                // Rebinding sets the switch from the unchanged setting, which turns it back.
                binding?.recyclerView?.adapter?.notifyDataSetChanged()
            } else {
                // The server's answer replaces both the list and the stored preferences.
                show(result)
            }
        }
    }

    private class Holder(val binding: FragmentNotificationSettingItemBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(FragmentNotificationSettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount(): Int = settings.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val setting = settings[position]
            holder.binding.notificationToggleText.text = setting.name
            // The listener is removed before isChecked is set, so binding a recycled row does not
            // call change.
            holder.binding.notificationToggleSwitch.setOnCheckedChangeListener(null)
            holder.binding.notificationToggleSwitch.isChecked = setting.push == true
            holder.binding.notificationToggleSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked != (setting.push == true)) {
                    change(setting, isChecked)
                }
            }
            holder.binding.notificationToggleLayout.setOnClickListener {
                // toggle fires the switch's listener, so a tap on the row goes through the same
                // check.
                holder.binding.notificationToggleSwitch.toggle()
            }
        }
    }
}
