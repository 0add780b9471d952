package cz.pelraren.pexeso.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.getSupplierEntity;
import cz.pelraren.pexeso.core.client.storage.parser.Pexeso.getSupplierParser;
import cz.pelraren.pexeso.core.client.storage.request.Request;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class GetSupplierRequest extends Request {
    private static final String REQUEST_METHOD = "GET";
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpURLConnection.HTTP_OK;
    private static final String REQUEST_PATH = "http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_or.cgi";

    String mIc;

    public GetSupplierRequest(String ic){
        mIc = ic;

    }
    /**
     * Return address tag of request
     *
     * @return Address. Should contains real address with filled all mandatory parameters
     */
    @Override
    public String getAddress() {
        StringBuilder address = new StringBuilder();

        address.append(REQUEST_PATH).append("?ico=").append(URLEncoder.encode(mIc))
                .append("&xml=").append(URLEncoder.encode("0"))
                .append("&ver=").append(URLEncoder.encode("1.0.3"));

        return address.toString();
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
    public Response<getSupplierEntity> parseResponse(InputStream data) throws IOException, JsonParseException {
        return new getSupplierParser().parse(data);
    }

    /**
     * Return content tag of request
     *
     * @return content tag. Should contains serialized model object into XML/JSON
     * format. Should be {@code null} in case of GET request
     */
    @Override
    public byte[] getContent() {
        StringBuilder content = new StringBuilder();
        content.append("");
        return null;
    }

    /**
     * @return You have to return value determine which response type you want to use, by the value you
     * return is then build header {@code Accept}
     * <p/>
     * For example:
     * For JSON type request return {@code application/json} or for XML type request return {@code text/xml}
     */
    @Override
    public String getPropertiesAccept() {
        return "text/xml";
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
