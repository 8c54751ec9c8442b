/*
 * Typed option set: each short-named override of the superclass forwards to a descriptive method,
 * which calls the superclass version and casts the result to AppRequestOptions, so chained calls
 * keep this type. The class adds no state of its own, and every option lives in the superclass.
 * The casts rely on the superclass returning this same instance type and raise ClassCastException
 * otherwise. clone() and b() both route to cloneOptions, and AppRequestManager uses applyOptions
 * to turn any other options object into this class.
 */
package unnamed;

import android.graphics.Bitmap;

public final class AppRequestOptions extends yp implements Cloneable {
    @Override
    public yi Q() {
        return optionsSelf();
    }

    @Override
    public yi a(float f) {
        return sizeMultiplier(f);
    }

    @Override
    public yi a(int resourceId) {
        return placeholderResId(resourceId);
    }

    @Override
    public yi a(Class resourceClass) {
        return encodeFormat(resourceClass);
    }

    @Override
    public yi a(qg transformation) {
        return transform(transformation);
    }

    @Override
    public yi a(ra priority) {
        return priority(priority);
    }

    @Override
    public yi a(rb option, Object value) {
        return setOption(option, value);
    }

    @Override
    public yi a(rg transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    public yi a(sj strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public yi a(vs signature) {
        return signature(signature);
    }

    @Override
    public yi a(boolean flag) {
        return animated(flag);
    }

    @Override
    public yi a(rg[] transformations) {
        return bitmapTransforms(transformations);
    }

    @Override
    public yi b() {
        return cloneOptions();
    }

    @Override
    public yi b(int width, int height) {
        return override(width, height);
    }

    @Override
    public yi b(yi options) {
        return applyOptions(options);
    }

    @Override
    public yi b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    /**
     * Delegates to cloneOptions, so Object.clone's field copy is not used directly, and this body
     * never throws the declared CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public yi e() {
        return centerCrop();
    }

    @Override
    public yi f() {
        return fitCenter();
    }

    @Override
    public yi g() {
        return circleCrop();
    }

    @Override
    public yi h() {
        return skipMemoryCache();
    }

    @Override
    public yi i() {
        return dontTransform();
    }

    @Override
    public yi j() {
        return dontAnimate();
    }

    /**
     * Each typed method below is the target of one override above, and it calls super rather than
     * the override. Calling the unqualified method here would dispatch back to the override and
     * recurse without end.
     */
    public AppRequestOptions sizeMultiplier(float f) {
        return (AppRequestOptions) super.a(f);
    }

    public AppRequestOptions animated(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    public AppRequestOptions diskCacheStrategy(sj strategy) {
        return (AppRequestOptions) super.a(strategy);
    }

    public AppRequestOptions transform(qg transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    public AppRequestOptions placeholderResId(int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.b(width, height);
    }

    public AppRequestOptions priority(ra priority) {
        return (AppRequestOptions) super.a(priority);
    }

    public AppRequestOptions cloneOptions() {
        return (AppRequestOptions) super.b();
    }

    /**
     * The type parameter ties the value to the option's type for typed callers; the raw override
     * a(rb, Object) reaches this method without that check.
     */
    public <Y> AppRequestOptions setOption(rb<Y> option, Y value) {
        return (AppRequestOptions) super.a(option, value);
    }

    public AppRequestOptions encodeFormat(Class<?> resourceClass) {
        return (AppRequestOptions) super.a(resourceClass);
    }

    public AppRequestOptions signature(vs signature) {
        return (AppRequestOptions) super.a(signature);
    }

    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.e();
    }

    public AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.f();
    }

    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.g();
    }

    public AppRequestOptions skipMemoryCache() {
        return (AppRequestOptions) super.h();
    }

    public AppRequestOptions bitmapTransform(rg<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    public final AppRequestOptions bitmapTransforms(rg<Bitmap>... transformations) {
        return (AppRequestOptions) super.a(transformations);
    }

    public AppRequestOptions optionsSelf() {
        return (AppRequestOptions) super.Q();
    }

    /**
     * Hands the given options to the superclass b(yi) and returns this type. AppRequestManager
     * calls it on a new instance to convert options of another class.
     */
    public AppRequestOptions applyOptions(yi<?> options) {
        return (AppRequestOptions) super.b(options);
    }

    public AppRequestOptions dontTransform() {
        return (AppRequestOptions) super.i();
    }

    public AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.j();
    }
}
