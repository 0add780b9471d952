package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.pelraren.pexeso.core.client.storage.parser.Pexeso.getVatParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class GetVatRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "/cm/webservice.php";

    /**
     * Return content tag of request
     *
     * @return content tag. Should contains serialized model object into XML/JSON
     * format. Should be {@code null} in case of GET request
     */
    @Override
    public byte[] getContent() {
        return null;
    }

    /**
     * Return address tag of request
     *
     * @return Address. Should contains real address with filled all mandatory parameters
     */
    @Override
    public String getAddress() {
        StringBuilder url = new StringBuilder();
        url.append("https://").append("www.pos-cloud.example/cloud").append(REQUEST_PATH).append("?");
        url.append("login=").append(encodeParam(PrefUtils.getStorageLogin())).append("&");
        url.append("password=").append(encodeParam(PrefUtils.getStoragePassword())).append("&");
        url.append("id_pokladna=").append(PrefUtils.getStorageCunterID()).append("&");
        url.append("service=getVats");
        return url.toString();
    }

    private static String encodeParam(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * This method will be called when correct response code got from server and we need to get
     * model object from raw {@code response} data
     *
     * @param data raw data which need to be filled into model obejct. In most cases will be JSON
     *             but in some API is allowed to get plain TEXT
     * @return successful response because response code is correct and also response data was
     * successfully parsed and also response data are valid
     * @throws IOException     if response data were incorrect e.g. they are empty while should not be
     * @throws JsonParseException if response data doesn't match with JSON schema
     */
    @Override
    public Response<VATStorageRespond> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new getVatParser().parse(data);
    }

    /**
     * Return expected responde code for which is considered as ok request
     *
     * @return expected responde code 
     */
    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    /**
     * Request method of model request which should be executed. Should contains one of the
     * {@code GET}, {@code POST}, {@code PUT} and {@code DELETE} tag.
     *
     * @return request method
     */
    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }
}
