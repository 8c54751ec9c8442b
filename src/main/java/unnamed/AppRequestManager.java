/*
 * Adapts the inherited request-manager methods so they return typed builders. Each short-named
 * override forwards to a descriptive method, which calls the superclass version and casts the
 * result to RequestBuilder2; as(Class) instead builds a RequestBuilder2 directly from the
 * inherited fields a and b. The override of a(yp) makes sure the superclass only receives an
 * AppRequestOptions through that method, wrapping any other options object first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public class AppRequestManager extends qk {
    @Override
    public qj a(Drawable drawable) {
        return loadDrawable(drawable);
    }

    @Override
    public qj a(Class resourceClass) {
        return as(resourceClass);
    }

    @Override
    public qj a(Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    public qj a(String string) {
        return loadString(string);
    }

    @Override
    public qj a(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public qj e() {
        return asBitmap();
    }

    @Override
    public qj f() {
        return asGif();
    }

    @Override
    public qj g() {
        return asDrawable();
    }

    @Override
    public qj m() {
        return asFile();
    }

    public AppRequestManager(qc glide, xo lifecycle, xt treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Passes inherited field a and this manager in the positions the RequestBuilder2 constructor
     * names glide and requestManager, and field b where it names context.
     */
    public <ResourceType> RequestBuilder2<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder2<>(a, this, resourceClass, b);
    }

    public RequestBuilder2<Bitmap> asBitmap() {
        // The cast is unchecked, so a superclass result of any other type raises
        // ClassCastException here rather than at the caller.
        return (RequestBuilder2) super.e();
    }

    public RequestBuilder2<ws> asGif() {
        return (RequestBuilder2) super.f();
    }

    public RequestBuilder2<Drawable> asDrawable() {
        return (RequestBuilder2) super.g();
    }

    public RequestBuilder2<Drawable> loadDrawable(Drawable drawable) {
        return (RequestBuilder2) super.a(drawable);
    }

    public RequestBuilder2<Drawable> loadString(String string) {
        return (RequestBuilder2) super.a(string);
    }

    public RequestBuilder2<Drawable> loadResourceId(Integer resourceId) {
        return (RequestBuilder2) super.a(resourceId);
    }

    public RequestBuilder2<Drawable> loadBytes(byte[] model) {
        return (RequestBuilder2) super.a(model);
    }

    public RequestBuilder2<File> asFile() {
        return (RequestBuilder2) super.m();
    }

    // 默认配置统一转换为 AppRequestOptions
    @Override
    protected void a(yp requestOptions) {
        // Options already of this type pass straight through; any other yp is copied onto a new
        // AppRequestOptions through applyOptions.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().applyOptions(requestOptions));
        }
    }
}
