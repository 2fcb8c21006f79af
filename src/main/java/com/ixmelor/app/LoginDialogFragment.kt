package com.ixmelor.app

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.google.android.material.textfield.TextInputEditText

/**
 * 登录/注册对话框，供各个标签页的登录提示使用。规则与“我的”页面的登录对话框相同。
 */
class LoginDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_login, null)
        val accountInput = dialogView.findViewById<TextInputEditText>(R.id.et_account)
        val passwordInput = dialogView.findViewById<TextInputEditText>(R.id.et_password)

        dialogView.findViewById<Button>(R.id.btn_close).setOnClickListener { dismiss() }

        dialogView.findViewById<Button>(R.id.btn_login).setOnClickListener {
            val account = accountInput.text.toString().trim()
            val password = passwordInput.text.toString().trim()
            if (account.isEmpty() || password.isEmpty()) {
                toast("请填写账号和密码")
                return@setOnClickListener
            }
            val existingUser = UserManager.getUserByAccount(requireContext(), account)
            when {
                existingUser == null -> toast("账号不存在，请先注册")
                !UserManager.checkPassword(existingUser.password, password) -> toast("密码错误")
                else -> {
                    UserManager.login(requireContext(), existingUser.nickname, account, password)
                    onSignedIn(account, existingUser.nickname, "登录成功")
                }
            }
        }

        dialogView.findViewById<Button>(R.id.btn_register).setOnClickListener {
            val account = accountInput.text.toString().trim()
            val password = passwordInput.text.toString().trim()
            when {
                account.isEmpty() || password.isEmpty() -> toast("请填写账号和密码")
                UserManager.getUserByAccount(requireContext(), account) != null -> toast("账号已存在，请直接登录")
                UserManager.register(requireContext(), account, account, password) ->
                    onSignedIn(account, account, "注册成功")
                else -> toast("注册失败")
            }
        }

        return AlertDialog.Builder(requireContext()).setView(dialogView).create()
    }

    private fun onSignedIn(account: String, nickname: String, message: String) {
        requireContext().syncUserToServer(account, nickname)
        toast(message)
        // A dialog does not pause the tab behind it, so the tab that opened this one is paused and
        // resumed here: its onResume re-checks login and shows its content.
        val manager = parentFragmentManager
        dismiss()
        manager.fragments.filter { it !== this && it.isResumed }.forEach { tab ->
            manager.beginTransaction().setMaxLifecycle(tab, Lifecycle.State.STARTED).commitNow()
            manager.beginTransaction().setMaxLifecycle(tab, Lifecycle.State.RESUMED).commitNow()
        }
    }

    private fun toast(message: String) =
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
