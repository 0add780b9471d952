package cz.pelraren.pexeso.core.client.storage.parser.Pexeso;

import com.google.gson.JsonParseException;

import cz.pelraren.pexeso.core.client.storage.entity.Pexeso.EETEntity;
import cz.pelraren.pexeso.core.client.storage.parser.Parser;
import cz.pelraren.pexeso.core.client.storage.response.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the SOAP answer of the EET registry: the message uuid and BKP from the header, the FIK
 * from the confirmation, or the code and text of the error (the test mode answers with error code
 * 0 and its text).
 */
public class EETParser extends Parser<EETEntity> {

    @Override
    public Response<EETEntity> parse(InputStream data) throws IOException, JsonParseException {
        String body = readBody(data);
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IOException("EET answer is not XML: " + e.getMessage(), e);
        }

        EETEntity entity = new EETEntity();
        Element header = first(document, "Hlavicka");
        if (header != null) {
            entity.setUuid(attribute(header, "uuid_zpravy"));
            entity.setBkp(attribute(header, "bkp"));
        }
        Element confirmation = first(document, "Potvrzeni");
        if (confirmation != null) {
            entity.setFik(attribute(confirmation, "fik"));
        }
        Element error = first(document, "Chyba");
        if (error != null) {
            entity.setError(error.getTextContent() == null ? "" : error.getTextContent().trim());
            String code = attribute(error, "kod");
            if (code != null) {
                try {
                    entity.setErrorCode(Integer.parseInt(code));
                } catch (NumberFormatException ignore) {
                    entity.setErrorCode(-1);
                }
            }
        }
        Element fault = first(document, "Fault");
        if (fault != null && error == null && confirmation == null) {
            Element faultString = firstIn(fault, "faultstring");
            entity.setError(faultString != null ? faultString.getTextContent().trim() : fault.getTextContent().trim());
            entity.setErrorCode(-1);
        }
        if (entity.getFik() == null && entity.getError() == null) {
            throw new IOException("EET answer holds neither FIK nor error");
        }
        return new Response<>(entity);
    }

    private static Element first(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static Element firstIn(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        if (nodes.getLength() == 0) {
            nodes = parent.getElementsByTagName(localName);
        }
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value == null || value.isEmpty() ? null : value;
    }
}
