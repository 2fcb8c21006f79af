/*
 * Hosts five bottom-navigation tabs as fragments in one container, keeping every tab it has added
 * alive and switching between them with hide and show. The current tab index is saved across
 * recreation, and restored fragments are found again by their "fragment_N" tags. Hidden tabs are
 * capped at STARTED and only the visible one may reach RESUMED, so lifecycle callbacks follow what
 * is on screen. On launch it also asks for privacy consent before initialising the ad SDK and
 * checks for an app update.
 */
package com.ixmelor.app

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixmelor.app.databinding.DialogPrivacyConsentBinding

class MainActivity : AppCompatActivity() {

    private lateinit var bottomNav: BottomNavigationView
    private lateinit var fragmentContainer: FrameLayout

    /**
     * Each tab field stays null until its fragment is created here or found by tag after
     * recreation; the safe casts in restoreFragments leave it null when the tag is missing or the
     * type differs.
     */
    private var aiNavFragment: AINavFragment? = null
    private var materialFragment: MaterialFragment? = null
    private var watermarkFragment: WatermarkFragment? = null
    private var taskFragment: TaskFragment? = null
    private var profileFragment: ProfileFragment? = null

    /**
     * Index 0 to 4, in the same order as the bottom navigation items and the "fragment_N" tags.
     */
    private var currentTabIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it applies is in place before
        // the layout is inflated.
        UserManager.applyDarkMode(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initViews()
        setupBottomNavigation()

        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; if it is absent, the
            // first tab is used.
            currentTabIndex = savedInstanceState.getInt("current_tab_index", 0)
            restoreFragments()
        } else {
            initFragments()
        }

        // 隐私政策：未同意时先弹出同意对话框
        if (PrivacyManager.hasAgreed(this)) AdSdkManager.init(this) else showPrivacyConsentDialog()

        // 检查版本更新
        checkUpdateOnStart()
    }

    private fun checkUpdateOnStart() {
        // A null info shows nothing; the dialog is built inside runOnUiThread so it is created on
        // the main thread even if the callback arrives on another one.
        AppUpdater.checkUpdate(this) { info ->
            if (info != null) {
                runOnUiThread {
                    AlertDialog.Builder(this)
                        .setTitle("发现新版本 v${info.versionName}")
                        .setMessage(info.updateContent)
                        .setPositiveButton("立即更新") { _, _ ->
                            AppUpdater.downloadAndInstall(this, info)
                        }
                        .setNegativeButton("稍后再说", null)
                        .show()
                }
            }
        }
    }

    private fun initViews() {
        bottomNav = findViewById(R.id.bottom_navigation)
        fragmentContainer = findViewById(R.id.fragment_container)
    }

    private fun setupBottomNavigation() {
        bottomNav.itemIconTintList = createColorStateList()
        bottomNav.itemTextColor = createColorStateList()
        // The listener returns true for every item, so the tapped item is always marked selected;
        // tapping the current tab does nothing, because switchTab returns early.
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_ai_nav -> switchTab(0)
                R.id.nav_material -> switchTab(1)
                R.id.nav_watermark -> switchTab(2)
                R.id.nav_tasks -> switchTab(3)
                R.id.nav_profile -> switchTab(4)
            }
            true
        }
    }

    private fun initFragments() {
        aiNavFragment = AINavFragment()
        materialFragment = MaterialFragment()
        watermarkFragment = WatermarkFragment()
        taskFragment = TaskFragment()
        profileFragment = ProfileFragment()

        // Everything goes into one transaction: the first tab replaces any content in the
        // container, the other four are added and hidden at once, and all five are tagged so
        // restoreFragments can find them.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, aiNavFragment!!, "fragment_0")
            .add(R.id.fragment_container, materialFragment!!, "fragment_1").hide(materialFragment!!)
            .add(R.id.fragment_container, watermarkFragment!!, "fragment_2").hide(watermarkFragment!!)
            .add(R.id.fragment_container, taskFragment!!, "fragment_3").hide(taskFragment!!)
            .add(R.id.fragment_container, profileFragment!!, "fragment_4").hide(profileFragment!!)
            // Hidden tabs are capped at STARTED, so showing one later gives it onResume.
            .also { t -> (1..4).forEach { t.setMaxLifecycle(tabAt(it)!!, Lifecycle.State.STARTED) } }
            .commit()

        currentTabIndex = 0
    }

    /**
     * The tags "fragment_0".."fragment_4" must match the ones used in initFragments and
     * showFragmentByIndex, or restored fragments are not found. currentTabIndex is read back from
     * the bundle first, so the tab shown before recreation is shown again.
     */
    private fun restoreFragments() {
        aiNavFragment = supportFragmentManager.findFragmentByTag("fragment_0") as? AINavFragment
        materialFragment = supportFragmentManager.findFragmentByTag("fragment_1") as? MaterialFragment
        watermarkFragment = supportFragmentManager.findFragmentByTag("fragment_2") as? WatermarkFragment
        taskFragment = supportFragmentManager.findFragmentByTag("fragment_3") as? TaskFragment
        profileFragment = supportFragmentManager.findFragmentByTag("fragment_4") as? ProfileFragment

        // If the first tab was not restored, recreate it
        if (aiNavFragment == null) {
            aiNavFragment = AINavFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, aiNavFragment!!, "fragment_0")
                .commit()
        }

        showCurrentFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_tab_index", currentTabIndex)
    }

    /**
     * For example, going from tab 0 to 3 hides the first tab and caps it at STARTED, then shows
     * the task tab and lets it reach RESUMED, all in one commit, and only then sets
     * currentTabIndex to 3.
     */
    private fun switchTab(newIndex: Int) {
        if (newIndex == currentTabIndex) return
        ensureFragmentInitialized(newIndex)

        val transaction = supportFragmentManager.beginTransaction()

        // Hide current
        when (currentTabIndex) {
            // The isAdded check keeps a fragment that was created but never attached out of hide,
            // which needs an added fragment.
            0 -> aiNavFragment?.let { if (it.isAdded) transaction.hide(it) }
            1 -> materialFragment?.let { if (it.isAdded) transaction.hide(it) }
            2 -> watermarkFragment?.let { if (it.isAdded) transaction.hide(it) }
            3 -> taskFragment?.let { if (it.isAdded) transaction.hide(it) }
            4 -> profileFragment?.let { if (it.isAdded) transaction.hide(it) }
        }
        // A hidden tab stays resumed unless capped; the shown one is resumed in showFragmentByIndex.
        tabAt(currentTabIndex)?.let { if (it.isAdded) transaction.setMaxLifecycle(it, Lifecycle.State.STARTED) }

        // Show target
        showFragmentByIndex(transaction, newIndex)

        transaction.commit()
        // Updated after commit so the next switch hides this tab.
        currentTabIndex = newIndex
    }

    /**
     * Only creates the instance; attaching it is left to showFragmentByIndex, which adds it if it
     * is not yet added.
     */
    private fun ensureFragmentInitialized(index: Int) {
        when (index) {
            0 -> if (aiNavFragment == null) aiNavFragment = AINavFragment()
            1 -> if (materialFragment == null) materialFragment = MaterialFragment()
            2 -> if (watermarkFragment == null) watermarkFragment = WatermarkFragment()
            3 -> if (taskFragment == null) taskFragment = TaskFragment()
            4 -> if (profileFragment == null) profileFragment = ProfileFragment()
        }
    }

    /**
     * After recreation, only the current tab is shown and allowed to resume; the other restored
     * tabs keep the hidden state they were saved with.
     */
    private fun showCurrentFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        showFragmentByIndex(transaction, currentTabIndex)
        transaction.commit()
    }

    /**
     * Each branch creates the fragment if needed, then either shows it when it is already in the
     * manager or adds it with its tag, so a tab missing after restore is attached on first use.
     */
    private fun showFragmentByIndex(transaction: FragmentTransaction, index: Int) {
        when (index) {
            0 -> {
                if (aiNavFragment == null) aiNavFragment = AINavFragment()
                aiNavFragment!!.let {
                    if (it.isAdded) transaction.show(it)
                    else transaction.add(R.id.fragment_container, it, "fragment_0")
                }
            }
            1 -> {
                if (materialFragment == null) materialFragment = MaterialFragment()
                materialFragment!!.let {
                    if (it.isAdded) transaction.show(it)
                    else transaction.add(R.id.fragment_container, it, "fragment_1")
                }
            }
            2 -> {
                if (watermarkFragment == null) watermarkFragment = WatermarkFragment()
                watermarkFragment!!.let {
                    if (it.isAdded) transaction.show(it)
                    else transaction.add(R.id.fragment_container, it, "fragment_2")
                }
            }
            3 -> {
                if (taskFragment == null) taskFragment = TaskFragment()
                taskFragment!!.let {
                    if (it.isAdded) transaction.show(it)
                    else transaction.add(R.id.fragment_container, it, "fragment_3")
                }
            }
            4 -> {
                if (profileFragment == null) profileFragment = ProfileFragment()
                profileFragment!!.let {
                    if (it.isAdded) transaction.show(it)
                    else transaction.add(R.id.fragment_container, it, "fragment_4")
                }
            }
        }
        // The not-null assertion holds because the matching branch above has just created the
        // fragment when it was null.
        transaction.setMaxLifecycle(tabAt(index)!!, Lifecycle.State.RESUMED)
    }

    /**
     * Any index outside 0 to 3 falls through to the profile tab.
     */
    private fun tabAt(index: Int): Fragment? = when (index) {
        0 -> aiNavFragment
        1 -> materialFragment
        2 -> watermarkFragment
        3 -> taskFragment
        else -> profileFragment
    }

    /**
     * Shown on a launch without stored consent and not cancelable: agree stores the consent and
     * initialises the ad SDK, disagree closes the app.
     */
    private fun showPrivacyConsentDialog() {
        val binding = DialogPrivacyConsentBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(binding.root)
            .setCancelable(false)
            .create()
        // Saving the agreement first means PrivacyManager.hasAgreed is true on later launches, so
        // onCreate initialises the SDK directly without this dialog.
        binding.btnAgree.setOnClickListener {
            PrivacyManager.saveAgreement(this)
            AdSdkManager.init(this)
            dialog.dismiss()
        }
        binding.btnDisagree.setOnClickListener {
            // The dialog is dismissed before finish so it is not left attached to a finishing
            // activity.
            dialog.dismiss()
            finish()
        }
        // Each link passes an HTML file name and a title to showAgreementDialog; the consent
        // dialog is not dismissed, so it is still there after the agreement is read.
        binding.linkUserAgreement.setOnClickListener { showAgreementDialog("user_agreement.html", "用户协议") }
        binding.linkPrivacyPolicy.setOnClickListener { showAgreementDialog("privacy_policy.html", "隐私政策") }
        dialog.show()
    }

    private fun createColorStateList(): ColorStateList {
        // ColorStateList uses the first state set that matches, so checked items get the primary
        // color and every other item gets text_secondary.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colors = intArrayOf(
            getColor(R.color.primary),
            getColor(R.color.text_secondary)
        )
        return ColorStateList(states, colors)
    }

    override fun onBackPressed() {
        // Tab switches here never call addToBackStack, so this branch only pops entries that other
        // code pushed; otherwise back goes to the default handling.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
