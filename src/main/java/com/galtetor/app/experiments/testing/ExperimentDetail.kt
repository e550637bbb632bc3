/*
 * Edits one experiment taken from SwitchboardTesting.experiments, found by the "name" extra that
 * createIntent sets. A spinner lists the experiment's cohorts behind a leading empty entry that
 * stands for no cohort. A switch shows whether the experiment is enabled. The switch listener and
 * the spinner listener keep each other in step, and both write changes through App.requestConfig.
 * The start and complete buttons call the experiment directly and confirm with a toast.
 */
package com.galtetor.app.experiments.testing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import com.galtetor.app.App
import com.galtetor.app.base.view.ThemedActivity
import unnamed.ExperimentBase
import unnamed.LayoutIds
import unnamed.cohortSpinner
import unnamed.completeExperimentButton
import unnamed.experimentSwitch
import unnamed.resetExperimentButton
import unnamed.startExperimentButton
import unnamed.toolbar

class ExperimentDetail : ThemedActivity() {
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(LayoutIds.ACTIVITY_EXPERIMENT_DETAIL)
        setSupportActionBar(toolbar)

        // The !! throws when the extra is missing or is not a key of experiments, so this activity
        // has to be opened with a registered experiment name.
        val experiment = SwitchboardTesting.experiments[intent.getStringExtra("name")]!!
        title = experiment.name
        val list = experiment.cohorts.toMutableList()
        // Index 0 becomes an empty placeholder. For example, cohorts [a, b] become ["", a, b], and
        // choosing "" clears the cohort.
        list.add(0, "")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list)
        cohortSpinner().adapter = adapter

        experimentSwitch().isChecked = experiment.isEnabled()
        experimentSwitch().setOnCheckedChangeListener { _, isChecked ->
            experiment.setEnabled(App.requestConfig, isChecked)
            val position = if (isChecked) {
                // list[1] is the first real cohort after the placeholder. Turning the switch off
                // moves the spinner back to the placeholder at 0.
                adapter.getPosition(list[1])
            } else {
                0
            }
            // getPosition returns -1 for a value the adapter doesn't hold, and that case falls
            // back to the placeholder.
            cohortSpinner().setSelection(if (position != -1) position else 0)
        }

        // A selected cohort that is not in the list gives -1, so the spinner shows the
        // placeholder.
        val position = adapter.getPosition(experiment.getSelectedCohort())
        cohortSpinner().setSelection(if (position != -1) position else 0)

        cohortSpinner().onItemSelectedListener = CohortSelectionListener(list, experiment, this)

        startExperimentButton().setOnClickListener {
            experiment.start()
            Toast.makeText(this, "experiment started!", Toast.LENGTH_SHORT).show()
        }

        completeExperimentButton().setOnClickListener {
            experiment.complete()
            Toast.makeText(this, "experiment completed!", Toast.LENGTH_SHORT).show()
        }

        resetExperimentButton().setOnClickListener {
            Toast.makeText(this, "experiment reset!", Toast.LENGTH_SHORT).show()
        }
    }

    private class CohortSelectionListener(private val list: List<String>, private val experiment: ExperimentBase, private val detail: ExperimentDetail) :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Choosing the placeholder unchecks the switch. If the switch was on, its listener
            // also runs, disables the experiment again and sets the spinner to 0.
            if (list[position].isEmpty()) {
                experiment.setCohort(App.requestConfig, null)
                experiment.setEnabled(App.requestConfig, false)
                detail.experimentSwitch().isChecked = false
            } else {
                detail.experimentSwitch().isChecked = true
                // Turning the switch on moves the spinner to the first cohort, so keep the chosen one.
                detail.cohortSpinner().setSelection(position)
                // These writes come after the switch listener has run, so the cohort the user
                // chose replaces the first-cohort choice that listener made.
                experiment.setEnabled(App.requestConfig, true)
                experiment.setCohort(App.requestConfig, list[position])
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
            // Ignore
        }
    }

    companion object {
        fun createIntent(activity: Activity, experimentName: String): Intent {
            val intent = Intent(activity, ExperimentDetail::class.java)
            intent.putExtra("name", experimentName)
            return intent
        }
    }
}
