package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.getSupplierEntity;
import cz.pelraren.pexeso.core.client.storage.parser.Parser;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML extract of the ARES business register (darv_or): company name, IČO and the
 * registered address. An answer that carries the register's error element is an error response.
 */
public class getSupplierParser extends Parser<getSupplierEntity> {

    @Override
    public Response<getSupplierEntity> parse(InputStream data) throws IOException, JsonParseException {
        String body = readBody(data);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(body.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IOException("ARES answer is not XML: " + e.getMessage(), e);
        }

        String error = text(document, "ET");
        if (error != null) {
            return new Response<>(Response.ErrorType.INVALID_DATA, error);
        }

        getSupplierEntity supplier = new getSupplierEntity();
        supplier.setIc(text(document, "ICO"));
        supplier.setName(text(document, "OF"));
        supplier.setCity(text(document, "N"));
        supplier.setPsc(text(document, "PSC"));

        StringBuilder address = new StringBuilder();
        String street = text(document, "NU");
        String quarter = text(document, "NCO");
        address.append(street != null ? street : (quarter != null ? quarter : ""));
        String houseNumber = text(document, "CD");
        String orientationNumber = text(document, "CO");
        if (houseNumber != null) {
            address.append(address.length() > 0 ? " " : "").append(houseNumber);
            if (orientationNumber != null) {
                address.append("/").append(orientationNumber);
            }
        } else if (orientationNumber != null) {
            address.append(address.length() > 0 ? " " : "").append(orientationNumber);
        }
        supplier.setAdress(address.toString());

        if (supplier.getIc() == null && supplier.getName() == null) {
            return new Response<>(Response.ErrorType.INVALID_DATA, "ARES answer holds no subject");
        }
        return new Response<>(supplier);
    }

    /** Text of the first element with this local name, in any namespace; null when absent or empty. */
    private static String text(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        if (nodes.getLength() == 0) {
            return null;
        }
        String value = ((Element) nodes.item(0)).getTextContent();
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
