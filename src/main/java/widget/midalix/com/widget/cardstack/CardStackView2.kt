/*
 * Arranges card views as a vertical stack. Each card sits offsetY below the previous one, shrinks
 * by scaleStep per position and draws above the cards before it. rebuildCards inflates one view
 * per adapter card, fills it with that card's data and stores its holder in cardHolders. Tapping a
 * card calls animateToCard, which opens a gap of expandedOffsetY below the tapped card, piles the
 * cards up to it at the top and animates the container height to match. Each card's view tag
 * records whether it is currently piled, and the animator builders read it to decide how far to
 * move the card.
 */
package widget.midalix.com.widget.cardstack

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.midalix.adapter.BaseCardSheet
import app.midalix.adapter.CardHistoryClickListener
import app.midalix.adapter.CardPlaceholderViewHolder
import app.midalix.adapter.CardViewHolder
import app.midalix.adapter.SpecificationConfirmListener
import cards.CardHolder
import dialog.BaseDialog

class CardStackView2 @kotlin.jvm.JvmOverloads constructor(context: Context, @org.jetbrains.annotations.Nullable set: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, set, defStyleAttr) {

    /**
     * Stored as a card's view tag while it is piled at the top. buildLowerAnimators and
     * buildToggleAnimators add offsetY times the index back only for cards that carry it.
     */
    val stackedTag = "card_state_stacked"
    val normalTag = "card_state_normal"
    /**
     * Must be a BaseCardSheet by the time rebuildCards runs, since that method casts it and the
     * cast throws otherwise.
     */
    @JvmField
    var adapter: BaseDialog? = null
    /**
     * Shrink per position: card i is scaled to 1 - i * scaleStep, so with 0.05 the fourth card (i
     * = 3) is drawn at 0.85.
     */
    var scaleStep = 0f
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Vertical distance between consecutive cards in pixels, derived from 60 dp. At density 2 that
     * is 120 px, which puts card 3 at y = 360.
     */
    var offsetY = resources.displayMetrics.density * 60f
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Children at or beyond this position are set to GONE in onLayout and are skipped by onMeasure
     * and by the raise and lower animators.
     */
    var maxVisibleCards = 30
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Extra space opened below the expanded card. onMeasure adds it to the height and the
     * animators move cards by it. Unlike the fields above, changing it does not request a layout.
     */
    var expandedOffsetY = resources.displayMetrics.density * 250f
    var animationDuration = 300L
    /**
     * Set at the start of animateToCard. While it is true, taps are ignored and onMeasure and
     * onLayout do only FrameLayout's own work, so the animated y values are not overwritten.
     */
    var animating = false
    /**
     * Position of the expanded card, or -1 when none is expanded. rebuildCards resets it to -1.
     */
    @JvmField var expandedIndex = -1
    /**
     * Keyed by card position. The placeholder shown for an empty list is not stored here.
     */
    val cardHolders = mutableMapOf<Int, CardHolder>()
    /**
     * Bottom margin in dp, converted to pixels in onMeasure.
     */
    private val gap = 10

    init {
        // The listeners are attached inside a post, so they cover the children present once
        // construction has finished rather than at this point.
        setupClickListeners()
    }

    /**
     * addView(view) with no index also arrives here. Each added card therefore gets a listener
     * that looks up its current index at tap time, and that listener replaces any set on the view
     * before it was added.
     */
    override fun addView(view: View?, index: Int) {
        super.addView(view, index)
        view?.setOnClickListener {
            if (!animating) {
                val clickedIndex = indexOfChild(view)
                if (clickedIndex >= 0) animateToCard(clickedIndex)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (!animating) {
            // Card i gets its top at i * offsetY, scale 1 - i * scaleStep pivoted on its top
            // centre, and translationZ 2i, so later cards draw over earlier ones.
            val visibleCount = minOf(childCount, maxVisibleCards)
            for (i in 0 until visibleCount) {
                val child = getChildAt(i)
                if (child.visibility == View.GONE) continue

                val scale = 1f - i * scaleStep
                val offset = (i * offsetY).toInt()

                child.scaleX = scale
                child.scaleY = scale
                child.pivotX = child.measuredWidth / 2f
                child.pivotY = 0f

                val scaledWidth = (child.measuredWidth * scale).toInt()
                // A 1000 px wide card at scale 0.9 has a scaled width of 900, giving a left edge
                // of 50.
                val xOffset = (child.measuredWidth - scaledWidth) / 2

                child.layout(
                        xOffset,
                        offset,
                        xOffset + child.measuredWidth,
                        offset + child.measuredHeight
                )
                child.translationZ = i * 2f
            }
            // Nothing here makes these children visible again, so they stay GONE even if
            // maxVisibleCards is raised later.
            for (i in maxVisibleCards until childCount) {
                getChildAt(i).visibility = View.GONE
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure supplies the width and, while animating, the whole size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!animating) {
            val visibleCount = minOf(childCount, maxVisibleCards)
            for (i in 0 until visibleCount) {
                val child = getChildAt(i)
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
            }

            if (visibleCount > 0) {
                val firstChild = getChildAt(0)
                // Height is the first card's height plus one offsetY per further card. For
                // example, a 400 px card, three cards and a 120 px offset give 640.
                val baseHeight = firstChild.measuredHeight + (offsetY * (visibleCount - 1)).toInt()

                var extraExpanded =
                        (gap * resources.displayMetrics.density).toInt()
                // The expansion gap counts only when the expanded card is not the last visible
                // one, because no card sits below the last. Continuing the example at density 2,
                // the 10 dp gap makes 660, and an expansion adds 500 more for 1160.
                if (expandedIndex >= 0 && expandedIndex < visibleCount - 1) {
                    extraExpanded += expandedOffsetY.toInt()
                }

                val totalHeight = baseHeight + extraExpanded
                setMeasuredDimension(measuredWidth, totalHeight)
            }
        }
    }

    fun setupClickListeners() {
        // Each listener captures the loop index i as it is at post time, not the child's later
        // index.
        post {
            for (i in 0 until childCount) {
                getChildAt(i).setOnClickListener {
                    if (!animating) {
                        animateToCard(i)
                    }
                }
            }
        }
    }

    fun updateSelection(index: Int) {
        // Relies on mutableMapOf keeping insertion order, so the i-th value is the holder for
        // position i. Passing -1 clears selected and active on every holder.
        for ((i, holder) in cardHolders.values.withIndex()) {
            if (index == i) {
                holder.setSelected(true)
                holder.setActive(true)
            } else {
                holder.setSelected(false)
                holder.setActive(false)
            }
        }
    }

    fun setAdapter(adapter: BaseDialog) {
        this.adapter = adapter
        rebuildCards()
    }

    fun reverse() = rebuildCards()

    fun rebuildCards() {
        // Does nothing until an adapter is set. Otherwise it discards every view, every holder and
        // the expansion state before inflating anew.
        val items = adapter ?: return
        removeAllViews()
        cardHolders.clear()
        expandedIndex = -1

        val itemCount = items.cards.size
        // With no cards, a single placeholder is shown. Because cards is empty here, layoutType is
        // always 0.
        if (itemCount == 0) {
            val layoutType = if (items.cards.isEmpty()) 0 else items.layoutType
            val sheet = items as BaseCardSheet

            var holder: CardHolder

            if (layoutType == 0) {
                val root =
                        sheet.inflater.inflate(
                                app.resources.LayoutResources.lp_card_empty_layout,
                                this,
                                false
                        )
                holder = CardPlaceholderViewHolder(sheet, root)
            } else {
                val root =
                        sheet.inflater.inflate(
                                app.resources.LayoutResources.lp_card_layout,
                                this,
                                false
                        )
                holder = CardViewHolder(sheet, root)
            }
            addView(holder.view)
        }

        for (position in 0 until itemCount) {
            // With at least one card, the adapter's layoutType chooses the empty layout (0) or the
            // card layout (any other value). Only a CardViewHolder gets data bound.
            val layoutType = if (items.cards.isEmpty()) 0 else items.layoutType
            val sheet = items as BaseCardSheet

            var holder: CardHolder

            if (layoutType == 0) {
                val root =
                        sheet.inflater.inflate(
                                app.resources.LayoutResources.lp_card_empty_layout,
                                this,
                                false
                        )
                holder = CardPlaceholderViewHolder(sheet, root)
            } else {
                val root =
                        sheet.inflater.inflate(
                                app.resources.LayoutResources.lp_card_layout,
                                this,
                                false
                        )
                holder = CardViewHolder(sheet, root)
            }
            val item = if (items.cards.isNotEmpty()) items.cards.get(position) else null

            if (item != null && holder is CardViewHolder) {
                // Background by position: 0 is midnight blue, 1 space grey, 2 gold, and every
                // later card midnight blue again.
                if (position == 0) {
                    holder.cardView.setCardBackgroundColor(
                            sheet.activity.getResources()
                                    .getColor(app.resources.ColorRes.lp_midnight_blue)
                    )
                } else if (position == 1) {
                    holder.cardView.setCardBackgroundColor(
                            sheet.activity.getResources()
                                    .getColor(app.resources.ColorRes.lp_space_grey)
                    )
                } else if (position == 2) {
                    holder.cardView.setCardBackgroundColor(
                            sheet.activity.getResources()
                                    .getColor(app.resources.ColorRes.lp_gold)
                    )
                } else
                        holder.cardView.setCardBackgroundColor(
                                sheet.activity.getResources()
                                        .getColor(app.resources.ColorRes.lp_midnight_blue)
                        )
                // An expired card overrides that background with white, shows expiredLayout and
                // greys its four texts.
                if (item.hasExpired()) {
                    holder.expiredLayout.visibility = View.VISIBLE
                    holder.cardView.setCardBackgroundColor(
                            sheet.context.getResources().getColor(app.resources.ColorRes.lp_white)
                    )
                    holder.bankName.setTextColor(
                            sheet.context.getResources().getColor(app.resources.ColorRes.lp_color_dd)
                    )
                    holder.cardNumber.setTextColor(
                            sheet.context.getResources().getColor(app.resources.ColorRes.lp_color_dd)
                    )
                    holder.expiry.setTextColor(
                            sheet.context.getResources().getColor(app.resources.ColorRes.lp_color_dd)
                    )
                    holder.cardType.setTextColor(
                            sheet.context.getResources().getColor(app.resources.ColorRes.lp_color_dd)
                    )
                }
                // card_brand and card_type are force-unwrapped, so a null value throws here. For
                // example, brand "visa" with last four 1234 shows "VISA •••• 1234".
                holder.cardNumber.text =
                        item.card_brand!!.uppercase() +
                                " •••• " +
                                item.last_four.toString()
                holder.bankName.text = item.issuer
                // The month is not padded and the year keeps only its third and fourth characters,
                // so 3 and 2027 give "3/27". A year shorter than four characters throws.
                holder.expiry.text =
                        item.expiry_month.toString() +
                                "/" +
                                item.expiry_year.toString().substring(2, 4)
                holder.cardType.text = item.card_type!!.uppercase()
                // The delete listener gets the position fixed at build time, and the history
                // listener gets the item itself.
                holder.deleteButton.setOnClickListener(SpecificationConfirmListener(sheet, position))
                holder.historyButton.setOnClickListener(CardHistoryClickListener(sheet, item))
            }

            // addView below replaces this listener with the one set in the override, which makes
            // the same index lookup.
            holder.view.setOnClickListener {
                val clickedIndex = indexOfChild(holder.view)
                if (!animating && clickedIndex >= 0) {
                    animateToCard(clickedIndex)
                }
            }

            addView(holder.view)
            cardHolders[position] = holder
            // Runs after each add and clears every holder so far, so all cards are unselected once
            // the loop ends.
            updateSelection(-1)
        }

        requestLayout()
    }

    fun animateToCard(index: Int) {
        if (index >= childCount) return

        // Set before building the animators so that taps and layout passes during the run leave
        // the cards alone.
        animating = true
        val animatorSet = AnimatorSet()
        val animators = mutableListOf<ValueAnimator>()

        // Animate container height
        val containerHeightAnim = buildHeightAnimator(index)
        // Built before expandedIndex changes, because buildHeightAnimator reads the old value to
        // tell collapse, expand and switch apart.
        animators.add(containerHeightAnim)

        when {
            // Tapping the expanded card again closes the gap below it and spreads the piled cards
            // back to their slots.
            expandedIndex == index -> {
                // ── Collapse ──────────────────────────────────────────────
                expandedIndex = -1
                animators.addAll(buildRaiseAnimators(index))
                animators.addAll(buildToggleAnimators(expanding = true, expandedIdx = index))
            }
            // Another non-last card was expanded. Only the cards between the old and new index
            // move, and the height stays the same. Going from 1 to 3 piles cards 2 and 3; going
            // from 3 to 1 lowers them back.
            expandedIndex in 0 until childCount - 1 || index < 0 -> {
                // ── Switch Expansion ──────────────────────────────────────
                val lastExpanded = expandedIndex
                if (lastExpanded > index) {
                    animators.addAll(buildLowerAnimators(index, lastExpanded))
                } else {
                    animators.addAll(buildStackAnimators(lastExpanded, index))
                }
                expandedIndex = index
            }
            else -> {
                // ── Expand ────────────────────────────────────────────────
                animators.addAll(buildLowerAnimators(index, null))
                // Expanding card 2 of four, with offsetY 120 and expandedOffsetY 500, moves card 3
                // from 360 to 860. Cards 0, 1 and 2 rise by 0, 120 and 240, so all three rest at y
                // 0.
                animators.addAll(buildToggleAnimators(expanding = false, expandedIdx = index))
                expandedIndex = index
            }
        }

        // All animators run at once over animationDuration. The listener receives this view and
        // the tapped index.
        animatorSet.playTogether(*animators.toTypedArray<Animator>())
        animatorSet.addListener(CardStackAnimatorListener(this, index))
        animatorSet.start()
    }

    fun buildHeightAnimator(index: Int): ValueAnimator {
        // Starts from the current measured height. Expanding the last card leaves the height
        // unchanged, since nothing sits below it.
        val startHeightVal = measuredHeight
        val endHeightVal =
                when {
                    // Collapsing
                    index == expandedIndex && expandedIndex >= 0 &&
                            expandedIndex < childCount - 1 -> {
                        (startHeightVal - expandedOffsetY).toInt()
                    }
                    // Expanding
                    index < childCount - 1 &&
                            (expandedIndex < 0 || expandedIndex >= childCount - 1) -> {
                        (startHeightVal + expandedOffsetY).toInt()
                    }
                    // Switching
                    else -> {
                        startHeightVal
                    }
                }

        return ValueAnimator.ofInt(startHeightVal, endHeightVal).apply {
            duration = animationDuration
            // Writing the height into layoutParams and assigning them back makes the parent lay
            // this view out again on each frame.
            addUpdateListener { va ->
                layoutParams.height = va.animatedValue as Int
                this@CardStackView2.layoutParams = this@CardStackView2.layoutParams
            }
        }
    }

    fun buildRaiseAnimators(collapsingIndex: Int): List<ValueAnimator> {
        // Moves each visible card after the collapsing one up by expandedOffsetY from wherever it
        // is now.
        val end = minOf(childCount, maxVisibleCards)
        return (collapsingIndex + 1 until end).map { i ->
            val child = getChildAt(i)
            val target = child.y - expandedOffsetY
            ValueAnimator.ofFloat(child.y, target).apply {
                duration = animationDuration
                addUpdateListener { child.y = it.animatedValue as Float }
            }
        }
    }

    fun buildStackAnimators(from: Int, to: Int): List<ValueAnimator> {
        // Cards from+1 through to leave the gap and rise to the pile. Card 2 at 240 + 500 = 740
        // moves up by 500 + 2 × 120 to 0. The tag is set when the animator is built, not when it
        // ends.
        return (from + 1..to).map { i ->
            val child = getChildAt(i)
            val target = child.y - expandedOffsetY - (offsetY * i)
            child.tag = stackedTag
            ValueAnimator.ofFloat(child.y, target).apply {
                duration = animationDuration
                addUpdateListener { child.y = it.animatedValue as Float }
            }
        }
    }

    fun buildLowerAnimators(targetIndex: Int, lastExpanded: Int?): List<ValueAnimator> {
        // Without lastExpanded, every visible card after targetIndex moves; with it, only those up
        // to the previously expanded card move. A piled card also gets offsetY times i back, so
        // card 3 at 0 goes to 500 + 360 = 860.
        val end = lastExpanded ?: (minOf(childCount, maxVisibleCards) - 1)
        return (targetIndex + 1..end).map { i ->
            val child = getChildAt(i)
            val stacked = child.tag == stackedTag
            val target = child.y + expandedOffsetY + if (stacked) offsetY * i else 0f
            if (stacked) child.tag = normalTag
            ValueAnimator.ofFloat(child.y, target).apply {
                duration = animationDuration
                addUpdateListener { child.y = it.animatedValue as Float }
            }
        }
    }

    fun buildToggleAnimators(
            expanding: Boolean,
            expandedIdx: Int,
    ): List<ValueAnimator> {
        // Covers cards 0 through expandedIdx. Spreading moves only piled cards down by offsetY
        // times i, and piling moves only unpiled ones up by the same amount, so no card shifts
        // twice. Every card in range ends with the matching tag.
        return (0..expandedIdx).map { i ->
            val child = getChildAt(i)
            val shift =
                    when {
                        expanding && child.tag == stackedTag -> offsetY * i
                        !expanding && child.tag != stackedTag -> -(offsetY * i)
                        else -> 0f
                    }
            val target = child.y + shift
            child.tag = if (expanding) normalTag else stackedTag
            ValueAnimator.ofFloat(child.y, target).apply {
                duration = animationDuration
                addUpdateListener { child.y = it.animatedValue as Float }
            }
        }
    }
}
