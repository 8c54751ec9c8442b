/*
 * Typed request builder: each short-named override of the superclass forwards to a descriptive
 * method, which calls the superclass version and casts the result to RequestBuilder2, so chained
 * calls keep TranscodeType. AppRequestManager creates instances through the package-private
 * constructor and casts its own superclass results to this class. Option setters, listeners, model
 * loaders and cloning all follow the same forward-then-cast pattern, with no state added here.
 * a(), b() and clone() all end in cloneBuilder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestBuilder2<TranscodeType> extends qj implements Cloneable {
    @Override
    public yi Q() {
        return optionsSelf();
    }

    @Override
    public qj a() {
        return cloneBuilder();
    }

    @Override
    public qj a(Drawable model) {
        return loadDrawable(model);
    }

    @Override
    public qj a(Integer model) {
        return loadResourceId(model);
    }

    /**
     * Any model reaches load(Object). The String, Integer, Drawable and byte[] overloads are
     * chosen at compile time when the argument's static type matches.
     */
    @Override
    public qj a(Object model) {
        return load(model);
    }

    @Override
    public qj a(String model) {
        return loadString(model);
    }

    @Override
    public qj a(yi options) {
        return applyOptions(options);
    }

    @Override
    public qj a(yo listener) {
        // a(yo) maps to listener, and b(yo) below maps to addListener.
        return listener(listener);
    }

    @Override
    public qj a(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public yi a(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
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
    public yi a(sj diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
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
    public qj b(yo listener) {
        return addListener(listener);
    }

    @Override
    public yi b() {
        // A clone requested through the options-typed b() copies the whole builder via super.a(),
        // never via super.b().
        return cloneBuilder();
    }

    @Override
    public yi b(int overrideWidth, int overrideHeight) {
        return override(overrideWidth, overrideHeight);
    }

    @Override
    public yi b(yi options) {
        return applyOptions(options);
    }

    @Override
    public yi b(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The body only calls cloneBuilder, so the declared CloneNotSupportedException is never
        // thrown here.
        return cloneBuilder();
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

    /**
     * Package-private, so only code in this package, such as AppRequestManager.as, can create
     * builders.
     */
    RequestBuilder2(qc glide, qk requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public RequestBuilder2<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Calls super rather than the override above, so the forwarding ends here instead of
        // recursing.
        return (RequestBuilder2) super.a(sizeMultiplier);
    }

    public RequestBuilder2<TranscodeType> animated(boolean flag) {
        return (RequestBuilder2) super.a(flag);
    }

    public RequestBuilder2<TranscodeType> diskCacheStrategy(sj diskCacheStrategy) {
        return (RequestBuilder2) super.a(diskCacheStrategy);
    }

    public RequestBuilder2<TranscodeType> transform(qg transformation) {
        return (RequestBuilder2) super.a(transformation);
    }

    public RequestBuilder2<TranscodeType> placeholderResId(int resourceId) {
        return (RequestBuilder2) super.a(resourceId);
    }

    public RequestBuilder2<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (RequestBuilder2) super.b(onlyRetrieveFromCache);
    }

    public RequestBuilder2<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (RequestBuilder2) super.b(overrideWidth, overrideHeight);
    }

    public RequestBuilder2<TranscodeType> priority(ra priority) {
        return (RequestBuilder2) super.a(priority);
    }

    public <Y> RequestBuilder2<TranscodeType> setOption(rb<Y> option, Y value) {
        return (RequestBuilder2) super.a(option, value);
    }

    public RequestBuilder2<TranscodeType> encodeFormat(Class<?> resourceClass) {
        return (RequestBuilder2) super.a(resourceClass);
    }

    public RequestBuilder2<TranscodeType> signature(vs signature) {
        return (RequestBuilder2) super.a(signature);
    }

    public RequestBuilder2<TranscodeType> centerCrop() {
        return (RequestBuilder2) super.e();
    }

    public RequestBuilder2<TranscodeType> fitCenter() {
        return (RequestBuilder2) super.f();
    }

    public RequestBuilder2<TranscodeType> circleCrop() {
        return (RequestBuilder2) super.g();
    }

    public RequestBuilder2<TranscodeType> skipMemoryCache() {
        return (RequestBuilder2) super.h();
    }

    public RequestBuilder2<TranscodeType> bitmapTransform(rg<Bitmap> transformation) {
        return (RequestBuilder2) super.a(transformation);
    }

    public RequestBuilder2<TranscodeType> bitmapTransforms(rg<Bitmap>... transformations) {
        return (RequestBuilder2) super.a(transformations);
    }

    public RequestBuilder2<TranscodeType> optionsSelf() {
        return (RequestBuilder2) super.Q();
    }

    public RequestBuilder2<TranscodeType> applyOptions(yi<?> options) {
        // Both a(yi) and b(yi) arrive here, and each passes the options to super.a, not super.b.
        return (RequestBuilder2) super.a(options);
    }

    public RequestBuilder2<TranscodeType> listener(yo<TranscodeType> listener) {
        return (RequestBuilder2) super.a(listener);
    }

    public RequestBuilder2<TranscodeType> addListener(yo<TranscodeType> listener) {
        return (RequestBuilder2) super.b(listener);
    }

    public RequestBuilder2<TranscodeType> load(Object model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<TranscodeType> loadDrawable(Drawable model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<TranscodeType> loadString(String model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<TranscodeType> loadResourceId(Integer model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<TranscodeType> loadBytes(byte[] model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<TranscodeType> cloneBuilder() {
        return (RequestBuilder2) super.a();
    }
}
