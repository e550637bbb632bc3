/*
 * A debug screen for overriding feature flags and experiment assignment, backed by a
 * FeatureTogglePresenter. onCreate keeps a "disable remote assignment" flag directly in shared
 * preferences and routes each check box to the presenter. The master box goes to setMasterEnabled,
 * the two android-changes boxes to setFeatureEnabled, and the two migration boxes to
 * onFeatureToggled. As a SwitchboardView it exposes setters that check boxes by the same string
 * keys, plus dialog methods that show restart notices. On every resume the experiment rows are
 * rebuilt into an enabled list and a disabled list, and tapping a row opens ExperimentDetail.
 */
package com.galtetor.app.experiments.testing

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterThemedActivity
import unnamed.AndroidChangesExperiment
import unnamed.ExperimentBase
import unnamed.FeatureTogglePresenter
import unnamed.LayoutIds
import unnamed.PrivateCloudNagExperiment
import unnamed.SwitchboardView
import unnamed.ViewIds
import unnamed.disableRemoteAssignmentSwitch
import unnamed.disabledExperimentsLayout
import unnamed.enabledExperimentsLayout
import unnamed.experimentName
import unnamed.featureFlagOverrideBox
import unnamed.legacyScopedStorageNoticeOverrideBox
import unnamed.rewriteMigrationCohortOverrideBox
import unnamed.rewriteScopedStorageNoticeOverrideBox
import unnamed.scopedStorageMigrationCohortOverrideBox
import unnamed.sharedPreferences
import unnamed.showSafely

class SwitchboardTesting : BasePresenterThemedActivity<SwitchboardView, FeatureTogglePresenter>(), SwitchboardView {
    companion object {
        /**
         * Shared registry keyed by experiment name. ExperimentDetail looks up entries by the name
         * passed in its intent, so each key must equal its experiment's name.
         */
        val experiments: Map<String, ExperimentBase> = mapOf(
            PrivateCloudNagExperiment.name to PrivateCloudNagExperiment,
            AndroidChangesExperiment.name to AndroidChangesExperiment
        )

        fun createIntent(activity: Activity): Intent {
            return Intent(activity, SwitchboardTesting::class.java)
        }
    }

    override fun createPresenter(): FeatureTogglePresenter {
        // Built with App.requestConfig, the same config that ExperimentDetail writes experiment
        // changes through.
        return FeatureTogglePresenter(App.instance, App.requestConfig)
    }

    override fun showChangeSaved() {
        AlertDialog.Builder(this)
            .setMessage("Force stop and restart the app to apply changes.")
            .setPositiveButton("OK", null)
            .create()
            .showSafely()
    }

    override fun setMasterChecked(isEnabled: Boolean) {
        // Unchecking the master box disables both android-changes boxes but leaves the migration
        // boxes usable. A changed isChecked fires the listener set in onCreate, which calls
        // presenter.setMasterEnabled.
        featureFlagOverrideBox.isChecked = isEnabled
        rewriteScopedStorageNoticeOverrideBox.isEnabled = isEnabled
        legacyScopedStorageNoticeOverrideBox.isEnabled = isEnabled
    }

    override fun showRestartDialog() {
        // Pressing OK checks the scoped storage migration box. Its listener then reports
        // "scoped-storage-migration" as on through handleMigrationToggle.
        AlertDialog.Builder(this)
            .setMessage("Enable MANAGE_EXTERNAL_STORAGE permission to disable Scoped Storage")
            .setPositiveButton("OK") { _, _ ->
                scopedStorageMigrationCohortOverrideBox.isChecked = true
            }
            .create()
            .showSafely()
    }

    @SuppressLint("InflateParams")
    fun addExperimentRow(parent: ViewGroup, experiment: ExperimentBase) {
        // The row is inflated with no root, so its root layout_ attributes are not applied, and
        // addView gives it the parent's default layout params.
        val view = LayoutInflater.from(this).inflate(LayoutIds.ITEM_EXPERIMENT, null, false)
        view.experimentName.text = experiment.name
        // Only the name is passed, and ExperimentDetail resolves it back through experiments.
        view.setOnClickListener { startActivity(ExperimentDetail.createIntent(this, experiment.name)) }
        parent.addView(view)
    }

    /**
     * Checks which switch was toggled, then updates feature flag state
     */
    fun handleMigrationToggle(checkBox: CompoundButton) {
        // Only the two migration box ids map to keys. Any other id returns before the presenter is
        // called.
        val name = when {
            checkBox.id == ViewIds.SCOPED_STORAGE_MIGRATION_SWITCH -> {
                "scoped-storage-migration"
            }
            checkBox.id == ViewIds.REWRITE_MIGRATION_SWITCH -> {
                "rewrite-migration"
            }
            else -> return
        }
        presenter.onFeatureToggled(name, checkBox.isChecked)
    }

    /**
     * Checks which switch was toggled, then updates feature flag state
     */
    fun handleExperimentToggle(checkBox: CompoundButton) {
        // Keys must match those in setAndroidChangeChecked and setFeatureChecked so that
        // presenter callbacks reach the same box. Unknown ids return early.
        val name = when {
            checkBox.id == ViewIds.ANDROID_CHANGES_SWITCH -> {
                "android-changes-screen"
            }
            checkBox.id == ViewIds.LEGACY_ANDROID_CHANGES_SWITCH -> {
                "legacy-android-changes-screen"
            }
            checkBox.id == ViewIds.SCOPED_STORAGE_MIGRATION_SWITCH -> {
                "scoped-storage-migration"
            }
            checkBox.id == ViewIds.REWRITE_MIGRATION_SWITCH -> {
                "rewrite-migration"
            }
            else -> return
        }
        // The checked state has already changed by the time the change listener runs, so the
        // presenter receives the new value.
        presenter.setFeatureEnabled(name, checkBox.isChecked)
    }

    fun refreshExperimentRows() {
        // Clearing both containers first keeps repeated calls from adding duplicate rows.
        // isEnabled is read again on each call, so a row moves between the lists when its state
        // changes.
        enabledExperimentsLayout.removeAllViews()
        disabledExperimentsLayout.removeAllViews()

        experiments.values.filter { it.isEnabled() }.forEach {
            addExperimentRow(enabledExperimentsLayout, it)
        }

        experiments.values.filter { !it.isEnabled() }.forEach {
            addExperimentRow(disabledExperimentsLayout, it)
        }
    }

    override fun hideAndroidChanges() {
        AlertDialog.Builder(this)
            .setMessage("Reverting to server switchboard values.\n\nForce stop and restart the app to apply changes.")
            .setPositiveButton("OK", null)
            .create()
            .showSafely()
    }

    override fun showAndroidChanges() {
        AlertDialog.Builder(this)
            .setMessage("Using override switchboard values.\n\nForce stop and restart the app to apply changes.")
            .setPositiveButton("OK", null)
            .create()
            .showSafely()
    }

    override fun setFeatureChecked(key: String, isEnabled: Boolean) {
        // Unknown keys are ignored. A changed isChecked fires the box's listener, which sends the
        // key back through handleMigrationToggle to presenter.onFeatureToggled.
        when (key) {
            "scoped-storage-migration" -> {
                scopedStorageMigrationCohortOverrideBox.isChecked = isEnabled
            }
            "rewrite-migration" -> {
                rewriteMigrationCohortOverrideBox.isChecked = isEnabled
            }
        }
    }

    @SuppressLint("RestrictedApi", "VisibleForTests")
    public override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        setContentView(LayoutIds.ACTIVITY_SWITCHBOARD_TESTING)

        // This flag is read and written straight through shared preferences rather than through
        // the presenter, and it defaults to false when it has never been set.
        val isRemoteAssignmentDisabled = sharedPreferences("com.kii.safe.switchboard.experiments")
            .getBoolean("is-remote-assignment-disabled", false)

        disableRemoteAssignmentSwitch.isChecked = isRemoteAssignmentDisabled
        // The core-ktx edit extension uses apply by default, so the write finishes in the
        // background.
        disableRemoteAssignmentSwitch.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences("com.kii.safe.switchboard.experiments").edit {
                putBoolean("is-remote-assignment-disabled", isChecked)
            }
        }

        // This listener also fires when setMasterChecked changes the box, not only on user taps.
        featureFlagOverrideBox.setOnCheckedChangeListener { _, isChecked ->
            presenter.setMasterEnabled(isChecked)
        }
        rewriteScopedStorageNoticeOverrideBox.setOnCheckedChangeListener { checkBox, _ ->
            handleExperimentToggle(checkBox)
        }
        legacyScopedStorageNoticeOverrideBox.setOnCheckedChangeListener { checkBox, _ ->
            handleExperimentToggle(checkBox)
        }
        scopedStorageMigrationCohortOverrideBox.setOnCheckedChangeListener { checkBox, _ ->
            handleMigrationToggle(checkBox)
        }
        rewriteMigrationCohortOverrideBox.setOnCheckedChangeListener { checkBox, _ ->
            handleMigrationToggle(checkBox)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume, rather than only in onCreate, means enable changes made in
        // ExperimentDetail show up on return.
        refreshExperimentRows()
    }

    override fun setAndroidChangeChecked(key: String, isEnabled: Boolean) {
        // This covers the android-changes keys, as setFeatureChecked covers the migration keys. A
        // changed value fires the box's listener and reaches presenter.setFeatureEnabled through
        // handleExperimentToggle.
        when (key) {
            "android-changes-screen" -> {
                rewriteScopedStorageNoticeOverrideBox.isChecked = isEnabled
            }
            "legacy-android-changes-screen" -> {
                legacyScopedStorageNoticeOverrideBox.isChecked = isEnabled
            }
        }
    }
}
