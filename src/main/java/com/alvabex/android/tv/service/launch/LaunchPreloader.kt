/*
 * Warms up app startup by loading a fixed set of classes early and caching Drawables by resource
 * id, all through one process-wide LaunchPreloader. preloadInBackground is the entry point: it
 * hands one Runnable to ThreadPlus, which may fill the drawable cache through preloadDrawable and
 * then always runs preloadClasses. preloadClasses builds an array of Class objects, some from
 * class literals and some looked up by name through classForName, drops the nulls and passes each
 * class name to ClassLoaderHelper.forName through preloadClass. The drawable cache is the only
 * shared state: getDrawable2 reads it and fills misses on demand, and clearCache empties it so
 * later lookups load again.
 */
package com.alvabex.android.tv.service.launch

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.app.FragmentTransaction
import android.app.UiModeManager
import android.arch.core.executor.ArchTaskExecutor
import android.arch.core.executor.DefaultTaskExecutor
import android.arch.core.executor.TaskExecutor
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycling
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.content.res.Resources
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.database.Observable
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Shader
import android.graphics.SurfaceTexture
import android.graphics.Xfermode
import android.graphics.drawable.Drawable
import android.os.MessageQueue
import android.support.constraint.ConstraintLayout
import android.support.constraint.Placeholder
import android.support.constraint.solver.SolverVariable
import android.support.constraint.solver.widgets.Analyzer
import android.support.constraint.solver.widgets.ConstraintWidgetGroup
import android.support.constraint.solver.widgets.Optimizer
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentContainer
import android.support.v4.app.FragmentHostCallback
import android.support.v4.app.NavUtils
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.graphics.drawable.TintAwareDrawable
import android.support.v4.os.TraceCompat
import android.support.v4.util.CircularIntArray
import android.support.v4.util.Pair
import android.support.v4.view.LayoutInflaterCompat
import android.support.v4.view.OnApplyWindowInsetsListener
import android.support.v4.view.PagerAdapter
import android.support.v4.view.accessibility.AccessibilityManagerCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.ContentFrameLayout
import android.support.v7.widget.DrawableUtils
import android.support.v7.widget.FitWindowsLinearLayout
import android.support.v7.widget.FitWindowsViewGroup
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.ViewStubCompat
import android.support.v7.widget.ViewUtils
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.format.DateFormat
import android.util.LongSparseArray
import android.view.ActionMode
import android.view.Choreographer
import android.view.Display
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.apm.trace.fps.FpsTracer
import com.bytedance.apm.util.r
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest
import com.bytedance.monitor.collector.h
import com.bytedance.vision.IVisionHandle
import com.bytedance.vision.VisionPlugin
import com.facebook.common.internal.Objects
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.AbstractDataSource
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSources
import com.facebook.datasource.DataSubscriber
import com.facebook.datasource.SimpleDataSource
import com.facebook.drawee.drawable.RoundedColorDrawable
import com.facebook.drawee.drawable.RoundedCornersDrawable
import com.facebook.drawee.view.AspectRatioMeasure
import com.facebook.imagepipeline.cache.CountingMemoryCache
import com.facebook.imagepipeline.datasource.CloseableProducerToDataSourceAdapter
import com.facebook.imagepipeline.producers.BitmapMemoryCacheGetProducer
import com.facebook.imagepipeline.producers.BitmapMemoryCacheKeyMultiplexProducer
import com.facebook.imagepipeline.producers.BitmapMemoryCacheProducer
import com.facebook.imagepipeline.producers.DecodeProducer
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.annotations.SerializedName
import com.google.gson.internal.JsonReaderInternalAccess
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.Primitives
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.alvabex.android.common.businesslib.channel.ChannelConfig
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings
import com.alvabex.android.common.commonbase.core.CoreHelper
import com.alvabex.android.common.uilibrary.widget.WindowCallbackWrapper
import com.alvabex.android.tv.R
import com.alvabex.android.tv.business.update.UpdateModuleContext
import com.alvabex.android.tv.connection.abs.IFrontierService
import com.alvabex.android.tv.connection.abs.IFrontierServiceSupport
import com.alvabex.android.tv.hook.ClassLoaderHelper
import com.alvabex.android.tv.hostbase.LifeCycleMonitor
import com.alvabex.android.tv.module.home.view.MainActivity
import com.alvabex.hostcommon.proxy.common.homedata.PreloadOnHostUtils320Compat
import com.alvabex.hostcommon.proxy.common.main.BaseMainHelper
import com.alvabex.hostcommon.proxy.common.network.NetworkUtilsCompat
import com.alvabex.hostcommon.proxy.utils.ALog
import com.alvabex.hostcommon.proxy.utils.ActivityTransUtils
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils_342
import com.alvabex.lightrx.internal.operators.OnSubscribeRedo
import com.alvabex.storage.file.EnvironmentUtils
import com.alvabex.storage.memory.MemorySharedData
import com.ss.android.common.applog.TeaThread

import java.sql.Date
import java.sql.Time
import java.sql.Timestamp
import java.util.RandomAccess
import java.util.SortedSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import java.util.concurrent.locks.LockSupport

import kotlin.Result
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.properties.ReadWriteProperty
import kotlin.random.Random
import kotlin.ranges.ClosedRange
import kotlin.ranges.IntProgression
import kotlin.ranges.IntRange

/**
 * Singleton whose only instance comes from getInstance, because the constructor is private; the
 * drawable cache it holds is shared by the background preload thread and any caller of
 * getDrawable2.
 */
class LaunchPreloader private constructor() {
    /**
     * Holds the lazily created singleton and the double-checked locking that guards its creation.
     */
    companion object {
        /**
         * Volatile so that a thread taking the unlocked fast path in getInstance sees either null
         * or a fully constructed LaunchPreloader, never a half-built one.
         */
        @Volatile
        private var instance: LaunchPreloader? = null

        /**
         * Returns the one LaunchPreloader, creating it on first use; later calls return the same
         * object without taking the lock.
         */
        fun getInstance(): LaunchPreloader {
            // The first, unlocked check keeps the common case (instance already set) free of
            // synchronization cost.
            if (instance == null) {
                // Locks on the class object so that only one thread at a time can run the create
                // step.
                synchronized(LaunchPreloader::class.java) {
                    // Checked again inside the lock because another thread may have created the
                    // instance between the first check and acquiring the lock; without it, two
                    // racing first calls would each build their own object.
                    if (instance == null) {
                        instance = LaunchPreloader()
                    }
                }
            }
            // Non-null here because both paths above either found an instance or assigned one
            // under the lock.
            return instance!!
        }
    }

    /**
     * Cache keyed by drawable resource id. A ConcurrentHashMap lets the background preload write
     * while other threads read through getDrawable2 without extra locking; it accepts no null keys
     * or values.
     */
    private val drawableCache = ConcurrentHashMap<Int, Drawable>()

    /**
     * Returns at once; all preloading happens later on the ThreadPlus worker. The given context is
     * held by the Runnable until it runs and is only used to reach its Resources.
     */
    fun preloadInBackground(context: Context) {
        ThreadPlus.submitRunnable(object: Runnable {
            override fun run() {
                // The launch drawable is preloaded only when both the channel check and the
                // skip-splash setting are false; for example, with skipSplashLoading enabled only
                // the class preload below runs, and getDrawable2 later loads the drawable on
                // demand.
                if (!ChannelConfig.isHebei() && !AppSettings.getInstance().skipSplashLoading.enable()) {
                    // getInstance() returns this same object, since the private constructor is
                    // called nowhere else, so the drawables land in this instance's cache.
                    getInstance().preloadDrawable(context.resources)
                }
                // Runs whatever the condition above decided, so class preloading happens on every
                // call.
                getInstance().preloadClasses()
            }
        })
    }

    /**
     * Loads each listed drawable from the given Resources and stores it in drawableCache,
     * replacing any entry already held for that id. It runs on the background thread when started
     * from preloadInBackground but can be called directly from any thread.
     */
    fun preloadDrawable(resources: Resources) {
        // Resource ids that preloadDrawable puts into the cache; an id added here is then served
        // from memory by getDrawable2 without a Context.
        val drawableResIds = intArrayOf(
            R.drawable.launch_background
        )
        // A failing load throws out of this loop, so ids after the failing one in the array are
        // not cached.
        for (resId in drawableResIds) {
            val drawable = resources.getDrawable(resId)
            // The map keeps the single Drawable object loaded here, and every later getDrawable2
            // call for this id hands out that same object.
            drawableCache[resId] = drawable
        }
    }

    /**
     * Forces class loading for a fixed mix of platform, support library, image pipeline, JSON,
     * coroutine and app classes. Most entries are class literals, which the JVM resolves when the
     * array is built, so those classes are already loaded by the time the loop runs. Entries that
     * Kotlin source cannot name are looked up through classForName without running their static
     * initializers and come back as null if the lookup fails.
     */
    fun preloadClasses() {
        val hotClasses = arrayOf(
            FragmentHostCallback::class.java,
            FragmentContainer::class.java,
            MainActivity::class.java,
            TextView::class.java,
            ViewStub::class.java,
            CloseableReference::class.java,
            View.MeasureSpec::class.java,
            ClosedRange::class.java,
            GsonBuilder::class.java,
            NetworkUtilsCompat.NetworkChangeListener::class.java,
            PropertyValuesHolder::class.java,
            DrawableUtils::class.java,
            ViewStubCompat::class.java,
            LifeCycleMonitor::class.java,
            TraceCompat::class.java,
            Display::class.java,
            Shader::class.java,
            com.bytedance.monitor.util.a_2::class.java,
            CoreHelper::class.java,
            DefaultTaskExecutor::class.java,
            r::class.java,
            LockSupport::class.java,
            DataSources::class.java,
            AccessibilityManager.AccessibilityStateChangeListener::class.java,
            ALog::class.java,
            Matrix.ScaleToFit::class.java,
            View.OnAttachStateChangeListener::class.java,
            OnLifecycleEvent::class.java,
            LongSparseArray::class.java,
            com.bytedance.vision.VisionConfig::class.java,
            h::class.java,
            MutableLiveData::class.java,
            Paint.Join::class.java,
            classForName("kotlin.ranges.RangesKt"),
            CircularIntArray::class.java,
            com.bytedance.vision.VisionManager::class.java,
            IRequest.Priority::class.java,
            ViewUtils::class.java,
            SimpleDataSource::class.java,
            GridLayoutManager.DefaultSpanSizeLookup::class.java,
            ContinuationInterceptor.Key::class.java,
            LinearGradient::class.java,
            Path.FillType::class.java,
            LaunchTask::class.java,
            com.ss.android.common.a.a.b::class.java,
            TextureView.SurfaceTextureListener::class.java,
            CoroutineContext::class.java,
            Window.Callback::class.java,
            JsonToken::class.java,
            RoundedColorDrawable::class.java,
            ObjectConstructor::class.java,
            com.bytedance.vision.VisionConfig.Builder::class.java,
            ContentFrameLayout::class.java,
            ConstraintWidgetGroup::class.java,
            classForName("kotlin.coroutines.ContinuationInterceptor\$DefaultImpls"),
            Result::class.java,
            ActionMode::class.java,
            LinearLayout::class.java,
            ConstraintLayout::class.java,
            PointF::class.java,
            IntProgression.Companion::class.java,
            SortedSet::class.java,
            classForName("kotlin.coroutines.jvm.internal.DebugProbesKt"),
            classForName("kotlin.coroutines.jvm.internal.DebugMetadataKt"),
            WindowManager::class.java,
            LocalBroadcastManager::class.java,
            PriorityBlockingQueue::class.java,
            ItemTouchHelper.ViewDropHandler::class.java,
            CloseableProducerToDataSourceAdapter::class.java,
            com.alvabex.android.common.commonbase.base.BaseUtils::class.java,
            LayoutInflaterCompat::class.java,
            DataSetObserver::class.java,
            com.alvabex.android.common.businesslib.legacy.helper.LegacyHelper::class.java,
            BitmapMemoryCacheProducer::class.java,
            FpsTracer.IFPSCallBack::class.java,
            RecyclerView.OnScrollListener::class.java,
            AtomicReferenceFieldUpdater::class.java,
            Timestamp::class.java,
            ContinuationInterceptor::class.java,
            MessageQueue.IdleHandler::class.java,
            Objects::class.java,
            VisionPlugin::class.java,
            ReadWriteProperty::class.java,
            GestureDetector.OnGestureListener::class.java,
            Observer::class.java,
            com.bytedance.monitor.collector.d.c::class.java,
            PreloadOnHostUtils320Compat::class.java,
            Continuation::class.java,
            FpsTracer.IDropFrameCallback::class.java,
            AccessibilityManagerCompat.AccessibilityStateChangeListenerCompat::class.java,
            CoroutineContext.Element::class.java,
            MenuBuilder::class.java,
            classForName("com.facebook.imagepipeline.cache.CountingMemoryCache\$Entry"),
            com.alvabex.android.common.businesslib.common.module.core.ModuleCore::class.java,
            AbstractCoroutineContextElement::class.java,
            GestureDetector.SimpleOnGestureListener::class.java,
            SurfaceHolder.Callback::class.java,
            DecodeProducer::class.java,
            Path.Direction::class.java,
            FrameLayout.LayoutParams::class.java,
            DataSource::class.java,
            Package::class.java,
            LayoutInflater::class.java,
            Choreographer::class.java,
            Date::class.java,
            FitWindowsViewGroup::class.java,
            CoroutineContext.Key::class.java,
            IVisionHandle::class.java,
            ActionBarDrawerToggle.Delegate::class.java,
            IntRange.Companion::class.java,
            AspectRatioMeasure::class.java,
            GridLayoutManager::class.java,
            TypeToken::class.java,
            CoroutineStackFrame::class.java,
            EnvironmentUtils::class.java,
            WindowCallbackWrapper::class.java,
            FrameLayout::class.java,
            ViewTreeObserver.OnScrollChangedListener::class.java,
            RecyclerView.SmoothScroller.ScrollVectorProvider::class.java,
            android.support.v7.view.ActionMode.Callback::class.java,
            AtomicReferenceArray::class.java,
            AccessibilityManagerCompat::class.java,
            classForName("kotlin.random.Random\$Companion"),
            AccessibilityManagerCompat.AccessibilityStateChangeListener::class.java,
            android.support.v7.view.ActionMode::class.java,
            BitmapMemoryCacheGetProducer::class.java,
            Optimizer::class.java,
            Paint.Cap::class.java,
            DateFormat::class.java,
            classForName("kotlin.coroutines.intrinsics.IntrinsicsKt"),
            Xfermode::class.java,
            Shader.TileMode::class.java,
            IFrontierServiceSupport::class.java,
            GestureDetector::class.java,
            AtomicIntegerFieldUpdater::class.java,
            ViewParent::class.java,
            Lifecycling::class.java,
            Dialog::class.java,
            FragmentTransaction::class.java,
            JsonReader::class.java,
            InstanceCreator::class.java,
            RandomAccess::class.java,
            com.alvabex.android.common.businesslib.common.app.settings.item.SettingsItem::class.java,
            com.alvabex.android.common.businesslib.common.data.DataHelper::class.java,
            OnSubscribeRedo::class.java,
            UpdateModuleContext::class.java,
            com.alvabex.android.common.uilibrary.util.UiUtils::class.java,
            com.alvabex.android.common.commonbase.base.BaseHelper::class.java,
            classForName("kotlin.Result\$Failure"),
            BaseMainHelper::class.java,
            IFrontierService::class.java,
            ViewGroup.OnHierarchyChangeListener::class.java,
            com.ss.android.common.a.a.a_2::class.java,
            PagerAdapter::class.java,
            AtomicLongFieldUpdater::class.java,
            LinearLayoutManager::class.java,
            FitWindowsLinearLayout::class.java,
            Primitives::class.java,
            GridLayoutManager.SpanSizeLookup::class.java,
            BitmapMemoryCacheKeyMultiplexProducer::class.java,
            ArchTaskExecutor::class.java,
            classForName("kotlin.ResultKt"),
            Random::class.java,
            AbstractDataSource::class.java,
            MemorySharedData::class.java,
            Time::class.java,
            SurfaceView::class.java,
            com.alvabex.android.tv.update.UpdateHelper::class.java,
            SolverVariable.Type::class.java,
            NavUtils::class.java,
            UiModeManager::class.java,
            Placeholder::class.java,
            DataSubscriber::class.java,
            SurfaceHolder::class.java,
            IntRange::class.java,
            OnApplyWindowInsetsListener::class.java,
            BitmapShader::class.java,
            ActivityTransUtils::class.java,
            ObjectAnimator::class.java,
            LiveData::class.java,
            TaskExecutor::class.java,
            SerializedName::class.java,
            BaseDataSubscriber::class.java,
            EmptyCoroutineContext::class.java,
            TintAwareDrawable::class.java,
            OrientationEventListener::class.java,
            GenericLifecycleObserver::class.java,
            Observable::class.java,
            NetHostProxyUtils_342::class.java,
            BitmapFactory.Options::class.java,
            ReflectiveTypeAdapterFactory.Adapter::class.java,
            VectorDrawableCompat::class.java,
            Result.Companion::class.java,
            Random.Default::class.java,
            Analyzer::class.java,
            ActionMode.Callback::class.java,
            android.support.v7.view.WindowCallbackWrapper::class.java,
            IntProgression::class.java,
            RecyclerView.RecycledViewPool::class.java,
            TeaThread::class.java,
            SurfaceTexture::class.java,
            View.OnKeyListener::class.java,
            classForName("kotlin.internal.ProgressionUtilKt"),
            classForName("kotlin.coroutines.CoroutineContext\$Element\$DefaultImpls"),
            DataSetObservable::class.java,
            AbsListView::class.java,
            MutablePropertyReference1Impl::class.java,
            classForName("kotlin.internal.PlatformImplementationsKt"),
            JsonReaderInternalAccess::class.java,
            com.f.a.a::class.java,
            Pair::class.java,
            classForName("kotlin.coroutines.CoroutineContext\$DefaultImpls"),
            RoundedCornersDrawable::class.java,
            View.OnTouchListener::class.java,
            Fragment::class.java
        )

        // The array's element type is nullable only because of the classForName entries;
        // filterNotNull drops every lookup that failed, so for example a missing "kotlin.ResultKt"
        // is simply skipped and the remaining classes still load.
        for (clazz in hotClasses.filterNotNull()) {
            preloadClass(clazz)
        }
    }

    // Kotlin source cannot name file facades, DefaultImpls or internal classes, so they are resolved by name
    private fun classForName(name: String): Class<*>? =
        try { Class.forName(name, false, LaunchPreloader::class.java.classLoader) } catch (th: Throwable) { null }

    /**
     * Passes the class's binary name to ClassLoaderHelper.forName and ignores whatever it returns.
     * Any Throwable, including linkage errors, is caught here so that one class failing does not
     * stop preloadClasses from handling the rest of the array.
     */
    private fun preloadClass(clazz: Class<*>) {
        try {
            ClassLoaderHelper.forName(clazz.name)
        } catch (th: Throwable) {
            // ignore
        }
    }

    /**
     * Returns the cached Drawable for resId. On a miss with a non-null context it loads it from
     * that context's resources and caches it, so the second call for an id returns the same object
     * as the first. On a miss with a null context it returns null and caches nothing.
     */
    fun getDrawable2(context: Context?, resId: Int): Drawable? {
        // A preloaded id is found here even when context is null, which is the case where the
        // background preload pays off.
        var drawable = drawableCache[resId]
        // The lookup and the store below are separate steps, so two threads that miss at the same
        // moment can each load a Drawable; the later put replaces the earlier one and each caller
        // keeps the object it loaded.
        if (drawable == null && context != null) {
            drawable = context.resources.getDrawable(resId)
            // Stored after loading so that later calls for this id, including ones made with a
            // null context, are served from memory.
            drawableCache[resId] = drawable
        }
        // Null only in the case of a cache miss combined with a null context.
        return drawable
    }

    /**
     * Empties drawableCache. After this, getDrawable2 with a null context returns null for every
     * id until something repopulates the cache, either another preloadDrawable call or a
     * getDrawable2 call with a context.
     */
    fun clearCache() {
        drawableCache.clear()
    }
}
