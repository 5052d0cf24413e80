/*
 * Shows the help screen: it inflates the help layout through its view binding, makes the binding
 * root the content view and sets the title from a string resource.
 */
package com.zalratra.cancernet

import android.os.Bundle
import com.zalratra.cancernet.databinding.HelpBinding
import com.zalratra.cancernet.model.BaseActivity

class HelpActivity : BaseActivity() {

    private lateinit var binding: HelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = HelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(R.string.info_help_with_app)
    }
}
