package com.galtetor.app.lockscreen.resetpassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.core.app.ActivityCompat
import com.galtetor.app.accountentry.standardlogin.EnterEmailActivity
import com.galtetor.app.base.view.BaseActivity
import com.getkeepsafe.morpheus.R

/**
 * Forgot PIN: the account's email proves who the user is. The email screen sends an access code
 * and, once it is verified, the user sets a new PIN.
 */
class PasswordResetActivity : BaseActivity() {

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_password_reset)
        ActivityCompat.requireViewById<Button>(this, R.id.password_reset_email_code).setOnClickListener {
            startActivity(EnterEmailActivity.create(this))
            finish()
        }
        ActivityCompat.requireViewById<Button>(this, R.id.password_reset_cancel).setOnClickListener { finish() }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, PasswordResetActivity::class.java)
    }
}
