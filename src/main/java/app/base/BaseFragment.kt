/*
 * Inflates the subclass's layout in onCreateView, then onViewCreated calls initViews,
 * initListeners and initData in that order, so listeners are attached before data loads.
 */
package app.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /**
     * Set only in onCreateView, so getContentView throws if it is called before the view is
     * inflated.
     */
    private lateinit var contentView: View

    abstract fun getLayoutId(): Int

    abstract fun initViews(view: View, savedInstanceState: Bundle?)

    open fun initData() {}

    open fun initListeners() {}

    fun getContentView(): View = contentView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getLayoutId(), container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
        initListeners()
        initData()
    }

    fun navigateTo(clazz: Class<*>) {
        startActivity(Intent(requireContext(), clazz))
    }
}
