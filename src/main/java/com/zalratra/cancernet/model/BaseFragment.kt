/*
 * An abstract Fragment that adds no behavior of its own.
 */
package com.zalratra.cancernet.model

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
