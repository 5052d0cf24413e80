/*
 * Runs a ten-page swipeable welcome tour with a caption and previous/next buttons. TourAdapter
 * builds one PageFragment per position and passes it a drawable id in its arguments, and the
 * fragment loads that image with Picasso. The activity's page-change callback keeps the caption
 * and the previous button in step with the pager, and the buttons move the pager one page at a
 * time. The page count of 10 is repeated in the adapter, the caption mapping and the next button's
 * bound, so all three must change together.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.zalratra.cancernet.databinding.WelcomeTourBinding
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions
import com.squareup.picasso.Picasso

class WelcomeTourActivity : BaseActivity() {
    // BOILERPLATE ---------------------------------------------------------------------------------------------------------------
    private lateinit var binding: WelcomeTourBinding

    // INSTANCE VARIABLES --------------------------------------------------------------------------------------------------------
    private var isRewatching = false
    private lateinit var adapter: TourAdapter

    // ACTIVITY OVERRIDES --------------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WelcomeTourBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbar))

        // BaseActivity logs screen views in onResume, and onResume runs after onCreate, so turning
        // the flag off here stops that repeated logging; this screen logs once near the end of
        // onCreate with a fixed title.
        performBaseScreenViewLogging = false

        // When the extra is absent, the value is false and the up button stays hidden, so the only
        // ways out are the next button on the last page and the done menu item.
        isRewatching = intent.getBooleanExtra("isRewatching", false)

        supportActionBar?.apply {
            setHomeButtonEnabled(isRewatching)
            setDisplayHomeAsUpEnabled(isRewatching)
        }

        adapter = TourAdapter(this)

        binding.pager.adapter = adapter
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The positions match the ten pages in TourAdapter, and any other position falls
                // back to the first caption, so adding a page needs a new branch here too.
                binding.caption.text = getString(when (position) {
                    0 -> R.string.welcome_tour_myhealth
                    1 -> R.string.welcome_tour_myhealth_pt1
                    2 -> R.string.welcome_tour_myhealth_pt2
                    3 -> R.string.welcome_tour_myhealth_pt3
                    4 -> R.string.welcome_tour_myhealth_pt4
                    5 -> R.string.welcome_tour_myhealth_pt5
                    6 -> R.string.welcome_tour_myhealth_pt6
                    7 -> R.string.welcome_tour_news
                    8 -> R.string.welcome_tour_information
                    9 -> R.string.welcome_tour_bookmarks
                    else -> R.string.welcome_tour_myhealth
                })

                // There is no earlier page before position 0, so the previous button is hidden
                // there and shown on every other page.
                if (position == 0) {
                    with(Extensions) { binding.previous.makeInvisible() }
                }
                else {
                    with(Extensions) { binding.previous.show() }
                }
            }
        })

        binding.indicator.attachTo(binding.pager)

        binding.next.setOnClickListener {
            // 9 is the last index of the ten pages; for example, on page 8 the button moves to 9,
            // and pressing it again on 9 closes the tour.
            if (binding.pager.currentItem < 9) {
                binding.pager.setCurrentItem(binding.pager.currentItem + 1)
            }
            else {
                finish()
            }
        }

        binding.previous.setOnClickListener {
            // This guard keeps the pager from being asked for index -1 if the button is pressed on
            // page 0.
            if (binding.pager.currentItem > 0) {
                binding.pager.setCurrentItem(binding.pager.currentItem - 1)
            }
        }

        // The ancestry names were read from the intent by BaseActivity.onCreate, which ran in
        // super.onCreate above.
        CancerNetApp.logScreenView(this, getString(R.string.info_welcome_tour), parentScreenName, grandparentScreenName, greatGrandparentScreenName)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The done item is handled in onOptionsItemSelected below.
        menuInflater.inflate(R.menu.done, menu)
        return true
    }

    /**
     * Both up and done close the tour; any other item falls through to BaseActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.done -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // ADAPTERS ------------------------------------------------------------------------------------------------------------------
    class TourAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * This count must match the caption mapping in onPageSelected and the bound of 9 in the
         * next button's listener.
         */
        override fun getItemCount() = 10

        /**
         * The drawable id is passed through arguments rather than a constructor, so a fragment the
         * framework recreates from its saved arguments still knows which image to show.
         */
        override fun createFragment(position: Int): Fragment {
            val fragment = PageFragment()
            val args = Bundle()
            args.putInt("resId", when (position) {
                0 -> R.drawable.tour_1
                1 -> R.drawable.tour_2
                2 -> R.drawable.tour_3
                3 -> R.drawable.tour_4
                4 -> R.drawable.tour_5
                5 -> R.drawable.tour_6
                6 -> R.drawable.tour_7
                7 -> R.drawable.tour_8
                8 -> R.drawable.tour_9
                9 -> R.drawable.tour_10
                else -> R.drawable.tour_1
            })
            fragment.arguments = args
            return fragment
        }
    }

    // FRAGMENTS -----------------------------------------------------------------------------------------------------------------
    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The view is not attached here because ViewPager2 attaches the page itself.
            return inflater.inflate(R.layout.welcome_tour_page, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // If the arguments are null, nothing is loaded, and a layout without the image view
            // returns early; getInt yields 0 if the key is missing.
            arguments?.apply {
                val resId = getInt("resId")
                val image = view.findViewById<ImageView>(R.id.image) ?: return
                Picasso.get().load(resId).into(image)
            }
        }
    }
}
