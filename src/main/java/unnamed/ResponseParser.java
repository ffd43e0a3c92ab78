/*
 * Turns the JSON text in an ActionResponse into a typed value with fastjson. With no key, asking
 * for String returns the raw result, and any other type parses the whole text. With a key, the
 * text is parsed as an object and that field is read.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ResponseParser {

    public static String toResultString(ActionResponse bizResponse) {
        return bizResponse.getResult();
    }

    public static <T> T parseResult(ActionResponse actionResponse, Class<T> tClass) {

        String result =  toResultString(actionResponse);
        return  JSON.parseObject(result, tClass);
    }

    /**
     * Any parse exception is swallowed: null is returned, and the response is marked failed with
     * code EXCEPTION, which invokeAsync then reports as onFailure. Example: result {"a":1} with
     * key "a" and Integer gives 1.
     */
    public static <T> T parseResultByKey(ActionResponse actionResponse, Class<T> tClass, String key) {

        T result = null;
        try {
            if (TextUtils.isEmpty(key)) {
                if (tClass == String.class){
                    // The unchecked cast is correct only because tClass is String.class on this
                    // path.
                    result = (T) toResultString(actionResponse);
                } else {
                    result = parseResult(actionResponse, tClass);
                }
            } else {
                JSONObject json = parseResult(actionResponse, JSONObject.class);
                // json is null when the result text parses to nothing, and then null is returned
                // without marking an error.
                if (json != null) {
                    result = json.getObject(key, tClass);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            actionResponse.setSuccess(false);

            actionResponse.setErrorCode("EXCEPTION");
            actionResponse.setErrorMsg("JSON PARSE EXCEPTION");
        }

        return result;
    }
}
