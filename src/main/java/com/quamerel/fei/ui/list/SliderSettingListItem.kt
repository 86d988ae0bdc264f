package com.quamerel.fei.ui.list

import android.view.MotionEvent
import android.view.View
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.activities.PageActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.settings.LongSetting
import com.quamerel.fei.databinding.ListItemSettingsSliderBinding

/**
 * The constructor picks the mode. With a LongSetting, each change is written to the setting.
 * Otherwise the value lives in sliderValue and each change goes to the callback.
 */
class SliderSettingListItem : BaseListItem {
    /**
     * This list item displays a text "description" and a slider with
     * configurable values.
     *
     * @param setting The setting this slider reads and writes.
     * @param minValue The minimum value for this slider.
     * @param maxValue The maximum value for this slider.
     * @param getDescription Given the slider value, defines the associated description TextView string.
     * @param onSlideCallback The custom behavior to execute upon a change
     * in slider value.
     */
    constructor(
        setting: LongSetting,
        minValue: Int,
        maxValue: Int,
        getDescription: (Long) -> BetterTextBuilder,
        onSlideCallback: ((Long) -> Unit)? = null,
    ) : super() {
        this.setting = setting
        // sliderValue stays null in setting mode, and formatListItem checks setting first.
        this.sliderValue = null
        this.onSlideCallback = onSlideCallback

        this.minValue = minValue
        this.maxValue = maxValue

        this.getDescription = getDescription
    }

    /**
     * This list item displays a text "description" and a slider with
     * configurable values. Unlike the above constructor, this one is not tied
     * to a setting and instead takes as arguments the initial value and
     * callback.
     *
     * @param sliderValue The initial value associated to this slider.
     * @param onSlideCallback The custom behavior to execute upon a change
     * in slider value.
     * @param minValue The minimum value for this slider.
     * @param maxValue The maximum value for this slider.
     */
    constructor(
        sliderValue: Long,
        onSlideCallback: (Long) -> Unit,
        minValue: Int,
        maxValue: Int,
        getDescription: (Long) -> BetterTextBuilder,
    ) : super() {
        this.setting = null
        // A non-null setting would shadow this value, so setting is null in this mode.
        this.sliderValue = sliderValue
        this.onSlideCallback = onSlideCallback

        this.minValue = minValue
        this.maxValue = maxValue

        this.getDescription = getDescription
    }

    /** See above. */
    private val setting: LongSetting?
    var sliderValue: Long?
    private val onSlideCallback: ((Long) -> Unit)?

    private val minValue: Int
    private val maxValue: Int

    private val getDescription: (Long) -> BetterTextBuilder

    override fun formatListItem(activity: BaseActivity, view: View, position: Int) {
        val binding = ListItemSettingsSliderBinding.bind(view)
        val colorTheme = getColorTheme()

        binding.root.setBackgroundColor(colorTheme.componentBackground)
        // Values assigned to the slider below must lie within these bounds and on a whole step.
        // For example, with 0..10, a stored value of 12 is rejected by the slider.
        binding.slider.valueFrom = minValue.toFloat()
        binding.slider.valueTo = maxValue.toFloat()
        binding.slider.stepSize = 1.0f
        // Listeners from an earlier bind of this recycled view are cleared. Otherwise they would
        // keep writing to another item's setting or callback.
        binding.slider.clearOnChangeListeners()
        binding.slider.setOnClickListener(null)
        binding.slider.clearOnSliderTouchListeners()

        // Keeps page swiping from interfering while the slider is dragged.
        binding.slider.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                (activity as? PageActivity)?.disableSwipePageDirection()
            } else {
                (activity as? PageActivity)?.updateSwipePageDirection()
            }

            // Returning false lets the slider still handle the touch itself.
            false
        }

        // Setting mode takes precedence whenever a setting was given.
        if (setting != null) {
            val initSliderProgress = setting.getValue(activity)

            binding.description.text = getDescription(initSliderProgress).build()
            // The value is assigned before the change listener is added, so restoring it does not
            // write back to the setting or run the callback.
            binding.slider.value = initSliderProgress.toFloat()
            binding.slider.addOnChangeListener { _, value, _ ->
                val sliderProgress = value.toLong()
                setting.setValue(activity, sliderProgress)
                binding.description.text = getDescription(sliderProgress).build()
                onSlideCallback?.invoke(sliderProgress)
            }
        } else {
            // In this mode both values are set by the constructor, so this block always runs.
            safeLet(sliderValue, onSlideCallback) { sliderValue, onSlideCallback ->
                binding.description.text = getDescription(sliderValue).build()
                binding.slider.value = sliderValue.toFloat()
                binding.slider.addOnChangeListener { _, value, _ ->
                    val newSliderValue = value.toLong()
                    // The item keeps the latest value, so rebinding a recycled view restores it
                    // instead of the initial value.
                    this@SliderSettingListItem.sliderValue = newSliderValue
                    binding.description.text = getDescription(newSliderValue).build()
                    onSlideCallback.invoke(newSliderValue)
                }
            }
        }

        // Tints are reapplied on every bind so a theme change takes effect when the item is next
        // shown.
        binding.slider.tickActiveTintList = colorTheme.accentStateList
        binding.slider.trackActiveTintList = colorTheme.accentStateList
        binding.slider.tickInactiveTintList = colorTheme.actionableComponentStateList
        binding.slider.trackInactiveTintList = colorTheme.actionableComponentStateList
        binding.slider.thumbTintList = colorTheme.accentStateList

        binding.description.setTextColor(colorTheme.insightComponent)

        binding.divider.setDividerColor(colorTheme.divider)
    }

    override fun getListItemLayoutId(): Int = R.layout.list_item_settings_slider
}
