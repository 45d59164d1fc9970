package com.dortato.generatedcomics

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Reads and drives the Compose screens of a running activity through their semantics, as a user
 * sees and taps them.
 */
object Ui {
    private val launched = mutableListOf<ActivityController<out Activity>>()

    /** Starts [type] as Android would; [closeAll] ends it after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null, waitMs: Long = 2000): T {
        // Frames come as the clock moves, one each 15 ms, as on a device. Unpaused, a vsync moves
        // the clock itself, so a running animation would run frames (and time) on without end.
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(type, intent).setup()
        launched += controller
        idle(waitMs)
        return controller.get()
    }

    fun main(): MainActivity = launch(MainActivity::class.java)

    /** Destroys what the test started, so no screen or dialog of it lives on into the next test. */
    fun closeAll() {
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
        idle(100)
    }

    /**
     * Lets [ms] pass on both clocks: coroutine delays run on real time, the main looper on
     * Robolectric's.
     */
    fun idle(ms: Long = 500) {
        repeat((ms / 50).toInt().coerceAtLeast(1)) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Lets time pass until [done] holds, for at most [timeoutMs]; returns whether it held. */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            idle(100)
        }
        return true
    }

    /** Whether [text] shows within [timeoutMs]. */
    fun appears(activity: Activity, text: String, timeoutMs: Long = 10000): Boolean =
        waitFor(timeoutMs) { shows(activity, text) }

    /** Fails, naming what shows, unless [text] shows within [timeoutMs]. */
    fun expect(activity: Activity, text: String, timeoutMs: Long = 10000) {
        if (!appears(activity, text, timeoutMs)) throw AssertionError("\"$text\" not among ${texts(activity)}")
    }

    /** Every Compose root in [view], including those inside classic views that a root hosts. */
    private fun roots(view: View): List<RootForTest> =
        listOfNotNull(view as? RootForTest) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())

    private fun SemanticsNode.withDescendants(): List<SemanticsNode> = listOf(this) + children.flatMap { it.withDescendants() }

    private fun nodes(activity: Activity, merged: Boolean = false): List<SemanticsNode> =
        roots(activity.window.decorView).flatMap {
            // as the Compose test rule does: lay out what recomposition left pending (lazy rows
            // compose their items only then) before reading the tree
            it.measureAndLayoutForTest()
            (if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode).withDescendants()
        }

    private fun SemanticsNode.words(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { it.words() }

    fun shows(activity: Activity, text: String): Boolean = texts(activity).any { it.contains(text) }

    private fun SemanticsNode.clickTarget(): SemanticsNode? =
        if (config.getOrNull(SemanticsActions.OnClick) != null) this else parent?.clickTarget()

    /**
     * Taps the element whose text or description is [text] (else the first that contains it): in
     * the merged tree first, then in the unmerged one through the text's clickable parent; [nth]
     * picks among several.
     */
    fun click(activity: Activity, text: String, waitMs: Long = 800, nth: Int = 0) {
        fun find() = listOf(true, false).firstNotNullOfOrNull { merged ->
            val shown = nodes(activity, merged).filter { it.clickTarget() != null }
            shown.filter { node -> node.words().any { it == text } }.getOrNull(nth)
                ?: shown.filter { node -> node.words().any { it.contains(text) } }.getOrNull(nth)
        }
        waitFor { find() != null }
        val node = find() ?: throw AssertionError("nothing to tap with \"$text\" among ${texts(activity)}")
        node.clickTarget()!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle(waitMs)
    }

    /** The element whose text or description is exactly [text], once it shows. */
    private fun labelled(activity: Activity, text: String): SemanticsNode {
        waitFor { shows(activity, text) }
        return nodes(activity).firstOrNull { node -> node.words().any { it == text } }
            ?: throw AssertionError("no \"$text\" among ${texts(activity)}")
    }

    /** Taps the clickable element that stands just before the text [text] in its row. */
    fun clickBefore(activity: Activity, text: String, waitMs: Long = 500) {
        val label = labelled(activity, text)
        val row = label.parent!!.children
        row.take(row.indexOfFirst { it.id == label.id }).last { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle(waitMs)
    }

    /** Drags the element showing [text] sideways by [dx] pixels, in ten steps a frame apart, and lets go. */
    fun swipe(activity: Activity, text: String, dx: Float, waitMs: Long = 800) {
        val at = labelled(activity, text).boundsInWindow.center
        val downTime = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, at.y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, at.x)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, at.x + dx * it / 10) }
        send(MotionEvent.ACTION_UP, at.x + dx)
        idle(waitMs)
    }

    /** Scrolls the first scrollable element of the screen down by [dy] pixels, as a fling does. */
    fun scroll(activity: Activity, dy: Float, waitMs: Long = 1500) {
        nodes(activity).first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            .config[SemanticsActions.ScrollBy].action!!.invoke(0f, dy)
        idle(waitMs)
    }

    /** Follows the link [label] inside a text, as a tap on that part of the text does. */
    fun clickLink(activity: Activity, label: String, waitMs: Long = 800) {
        waitFor { shows(activity, label) }
        val text = nodes(activity).flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.first { it.text.contains(label) }
        val start = text.text.indexOf(label)
        val link = text.getLinkAnnotations(start, start + label.length).first().item as LinkAnnotation.Clickable
        link.linkInteractionListener!!.onClick(link)
        idle(waitMs)
    }

    /** Types [value] into the text field whose hint or text contains [label]. */
    fun type(activity: Activity, label: String, value: String) {
        fun find() = nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }.firstOrNull { field ->
            (listOf(field) + (field.parent?.withDescendants() ?: emptyList())).any { n -> n.words().any { it.contains(label) } }
        }
        waitFor { find() != null }
        val node = find() ?: throw AssertionError("no text field with \"$label\" among ${texts(activity)}")
        node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(value))
        idle(300)
    }
}
