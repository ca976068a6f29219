/*
 * Lets Retrofit return a response body as a String.
 */
package sounds.robin.com.soundsfw3.store.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands response bodies over as plain String, for calls declared to return String.
 */
public class ToStringConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only a declared String gets a converter.
        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Reads the whole body into memory and closes it.
                    return value.string();
                }
            };
        }
        // Null tells Retrofit this factory cannot handle the type, so Retrofit tries the next
        // converter factory.
        return null;
    }
}
