package standin.server;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The EET registry (prod.eet.example and the playground pg.eet.example): it reads the SOAP
 * message of a sale, checks its form, the taxpayer's codes (PKP signature over the sale's
 * plaintext with the certificate sent in the message, BKP = SHA-1 of PKP) and the WS-Security
 * signature (body digest, SignedInfo signature), and answers each accepted sale with a new FIK.
 * A sale sent again (same BKP) keeps its FIK. A message in verification mode (overeni=1) that
 * passes is answered with error code 0, as the registry does. Faulty messages get the
 * registry's error element (Chyba kod=...).
 */
public final class Eet implements StandInServer.Service {

    static final String PATH = "/eet/services/EETServiceSOAP/v3";
    static final String SOAP_ACTION = "http://fs.mfcr.cz/eet/OdeslaniTrzby";
    static final String NS_EET = "http://fs.mfcr.cz/eet/schema/v3";
    static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS_WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String NS_DS = "http://www.w3.org/2000/09/xmldsig#";

    /** Text of a passed verification-mode message (error code 0). */
    public static final String VERIFIED = "Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat";

    private static final Pattern UUID_PATTERN = Pattern.compile(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(Z|[+-]\\d\\d:\\d\\d)");
    private static final Pattern DIC = Pattern.compile("CZ[0-9]{8,10}");
    private static final Pattern PROVOZ = Pattern.compile("[1-9][0-9]{0,5}");
    private static final Pattern POKL = Pattern.compile("[0-9a-zA-Z.,:;/#\\-_ ]{1,20}");
    private static final Pattern PORAD = Pattern.compile("[0-9a-zA-Z.,:;/#\\-_ ]{1,25}");
    private static final Pattern AMOUNT = Pattern.compile("-?[0-9]{1,8}\\.[0-9]{2}");
    private static final Pattern FLAG = Pattern.compile("0|1|true|false");
    private static final Pattern BKP = Pattern.compile("([0-9a-fA-F]{8}-){4}[0-9a-fA-F]{8}");
    private static final String[] OPTIONAL_AMOUNTS = {"zakl_nepodl_dph", "zakl_dan1", "dan1", "zakl_dan2", "dan2",
            "zakl_dan3", "dan3", "cest_sluz", "pouzit_zboz1", "pouzit_zboz2", "pouzit_zboz3", "urceno_cerp_zuct",
            "cerp_zuct"};

    /** One sale the registry took. */
    public static final class Sale {
        public final String uuid;
        public final String fik;
        public final String bkp;
        public final boolean playground;
        public final Map<String, String> data;
        public final long time;

        Sale(String uuid, String fik, String bkp, boolean playground, Map<String, String> data) {
            this.uuid = uuid;
            this.fik = fik;
            this.bkp = bkp;
            this.playground = playground;
            this.data = data;
            this.time = System.currentTimeMillis();
        }
    }

    /** A message refused, with the code and text of the answer. */
    public static final class Refusal {
        public final String uuid;
        public final int code;
        public final String text;

        Refusal(String uuid, int code, String text) {
            this.uuid = uuid;
            this.code = code;
            this.text = text;
        }
    }

    private static final class Rejected extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Rejected(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final Map<String, Sale> mSalesByBkp = new LinkedHashMap<>();
    private final List<Refusal> mRefusals = new ArrayList<>();
    private int mVerified;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        if (!PATH.equals(call.path())) {
            return false;
        }
        if (!"POST".equals(call.method())) {
            call.text(405, "Use POST\n");
            return true;
        }
        String action = call.header("SOAPAction");
        if (action != null && !SOAP_ACTION.equals(action.replace("\"", "").trim())) {
            call.xml(500, fault("Unknown SOAPAction " + action));
            return true;
        }
        boolean playground = "pg.eet.example".equals(call.host());
        String uuid = null;
        String bkp = null;
        try {
            String raw = utf8(call.body());
            Document document = parse(raw);
            Element header = only(document, NS_EET, "Hlavicka");
            Element data = only(document, NS_EET, "Data");
            Element pkpElement = only(document, NS_EET, "pkp");
            Element bkpElement = only(document, NS_EET, "bkp");
            uuid = header.getAttribute("uuid_zpravy");
            bkp = text(bkpElement);

            Map<String, String> sale = checkForm(header, data, pkpElement, bkpElement);
            X509Certificate certificate = checkSecurity(document, raw);
            byte[] pkp = checkCodes(certificate.getPublicKey(), sale, text(pkpElement), bkp);

            boolean verification = "1".equals(header.getAttribute("overeni")) || "true".equals(header.getAttribute("overeni"));
            if (verification) {
                mVerified++;
                call.xml(200, answer(uuid, bkp, false, null, playground, 0, VERIFIED));
                return true;
            }
            Sale kept = mSalesByBkp.get(bkp.toUpperCase(Locale.ROOT));
            if (kept == null) {
                kept = new Sale(uuid, newFik(pkp), bkp.toUpperCase(Locale.ROOT), playground, sale);
                mSalesByBkp.put(kept.bkp, kept);
            }
            call.xml(200, answer(uuid, bkp, true, kept.fik, playground, 0, null));
        } catch (Rejected rejected) {
            mRefusals.add(new Refusal(uuid, rejected.code, rejected.getMessage()));
            call.xml(200, answer(uuid, bkp, false, null, playground, rejected.code, rejected.getMessage()));
        }
        return true;
    }

    // ------------------------------------------------------------------ checks

    private static String utf8(byte[] body) throws Rejected {
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(java.nio.ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            throw new Rejected(2, "Kodovani XML neni platne");
        }
    }

    private static Document parse(String raw) throws Rejected {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
            Element root = document.getDocumentElement();
            if (!"Envelope".equals(root.getLocalName()) || !NS_SOAP.equals(root.getNamespaceURI())) {
                throw new Rejected(3, "XML zprava nevyhovela kontrole XML schematu: no SOAP envelope");
            }
            return document;
        } catch (Rejected e) {
            throw e;
        } catch (Exception e) {
            throw new Rejected(3, "XML zprava nevyhovela kontrole XML schematu: " + e.getMessage());
        }
    }

    private static Map<String, String> checkForm(Element header, Element data, Element pkp, Element bkp) throws Rejected {
        require(header, "uuid_zpravy", UUID_PATTERN);
        require(header, "dat_odesl", DATE);
        require(header, "prvni_zaslani", FLAG);
        optional(header, "overeni", FLAG);

        if (!DIC.matcher(data.getAttribute("dic_popl")).matches()) {
            throw new Rejected(6, "DIC poplatnika ma chybnou strukturu");
        }
        optional(data, "dic_poverujiciho", DIC);
        require(data, "id_provoz", PROVOZ);
        require(data, "id_pokl", POKL);
        require(data, "porad_cis", PORAD);
        require(data, "dat_trzby", DATE);
        require(data, "celk_trzba", AMOUNT);
        require(data, "rezim", Pattern.compile("[01]"));
        for (String amount : OPTIONAL_AMOUNTS) {
            optional(data, amount, AMOUNT);
        }
        if (!"RSA2048".equals(pkp.getAttribute("cipher")) || !"SHA256".equals(pkp.getAttribute("digest"))
                || !"base64".equals(pkp.getAttribute("encoding"))) {
            throw schema("pkp needs cipher RSA2048, digest SHA256, encoding base64");
        }
        if (!"SHA1".equals(bkp.getAttribute("digest")) || !"base16".equals(bkp.getAttribute("encoding"))) {
            throw schema("bkp needs digest SHA1, encoding base16");
        }
        if (!BKP.matcher(text(bkp)).matches()) {
            throw schema("bkp has not the form of five groups of eight hex digits");
        }
        Map<String, String> sale = new LinkedHashMap<>();
        for (int i = 0; i < data.getAttributes().getLength(); i++) {
            sale.put(data.getAttributes().item(i).getNodeName(), data.getAttributes().item(i).getNodeValue());
        }
        return sale;
    }

    /** The certificate of the message, after the body digest and the SignedInfo signature are checked. */
    private static X509Certificate checkSecurity(Document document, String raw) throws Rejected {
        Element security = first(document, NS_WSSE, "Security");
        Element token = security == null ? null : firstIn(security, NS_WSSE, "BinarySecurityToken");
        Element signature = security == null ? null : firstIn(security, NS_DS, "Signature");
        Element digestValue = signature == null ? null : firstIn(signature, NS_DS, "DigestValue");
        Element signatureValue = signature == null ? null : firstIn(signature, NS_DS, "SignatureValue");
        if (token == null || signature == null || digestValue == null || signatureValue == null
                || firstIn(signature, NS_DS, "SignedInfo") == null) {
            throw new Rejected(4, "Neplatny podpis SOAP zpravy: the WS-Security header is incomplete");
        }
        X509Certificate certificate;
        try {
            byte[] der = Base64.getMimeDecoder().decode(text(token));
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new Rejected(4, "Neplatny podpis SOAP zpravy: the binary security token is no X.509 certificate");
        }
        String body = outer(raw, "Body");
        String signedInfo = outer(raw, "SignedInfo");
        if (body == null || signedInfo == null) {
            throw new Rejected(4, "Neplatny podpis SOAP zpravy: body or SignedInfo not found");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(digest, Base64.getMimeDecoder().decode(text(digestValue)))) {
                throw new Rejected(4, "Neplatny podpis SOAP zpravy: the body digest does not match");
            }
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(certificate.getPublicKey());
            verifier.update(signedInfo.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getMimeDecoder().decode(text(signatureValue)))) {
                throw new Rejected(4, "Neplatny podpis SOAP zpravy");
            }
        } catch (Rejected e) {
            throw e;
        } catch (Exception e) {
            throw new Rejected(4, "Neplatny podpis SOAP zpravy: " + e.getMessage());
        }
        return certificate;
    }

    /** Checks PKP over the sale's plaintext and BKP over PKP; returns the PKP bytes. */
    private static byte[] checkCodes(PublicKey key, Map<String, String> sale, String pkpText, String bkp) throws Rejected {
        byte[] pkp;
        try {
            pkp = Base64.getMimeDecoder().decode(pkpText);
        } catch (IllegalArgumentException e) {
            throw schema("pkp is not base64");
        }
        if (pkp.length != 256) {
            throw schema("pkp is not an RSA2048 signature");
        }
        String plaintext = sale.get("dic_popl") + "|" + sale.get("id_provoz") + "|" + sale.get("id_pokl") + "|"
                + sale.get("porad_cis") + "|" + sale.get("dat_trzby") + "|" + sale.get("celk_trzba");
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(plaintext.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(pkp)) {
                throw new Rejected(4, "Neplatny podpis SOAP zpravy: PKP does not sign the sale's data");
            }
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(pkp);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                if (i > 0 && i % 4 == 0) {
                    hex.append('-');
                }
                hex.append(String.format(Locale.US, "%02X", hash[i]));
            }
            if (!hex.toString().equalsIgnoreCase(bkp)) {
                throw new Rejected(5, "Neplatny kontrolni bezpecnostni kod poplatnika (BKP)");
            }
        } catch (Rejected e) {
            throw e;
        } catch (Exception e) {
            throw new Rejected(4, "Neplatny podpis SOAP zpravy: " + e.getMessage());
        }
        return pkp;
    }

    private static void require(Element element, String attribute, Pattern pattern) throws Rejected {
        String value = element.getAttribute(attribute);
        if (value.isEmpty() || !pattern.matcher(value).matches()) {
            throw schema(element.getLocalName() + "/@" + attribute + " is missing or malformed: '" + value + "'");
        }
    }

    private static void optional(Element element, String attribute, Pattern pattern) throws Rejected {
        if (element.hasAttribute(attribute)) {
            require(element, attribute, pattern);
        }
    }

    private static Rejected schema(String detail) {
        return new Rejected(3, "XML zprava nevyhovela kontrole XML schematu: " + detail);
    }

    /** The one element of that name in the message; a missing or repeated one is a schema error. */
    private static Element only(Document document, String ns, String name) throws Rejected {
        NodeList nodes = document.getElementsByTagNameNS(ns, name);
        if (nodes.getLength() != 1) {
            throw schema(nodes.getLength() == 0 ? name + " is missing" : name + " is repeated");
        }
        return (Element) nodes.item(0);
    }

    private static Element first(Document document, String ns, String name) {
        NodeList nodes = document.getElementsByTagNameNS(ns, name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static Element firstIn(Element parent, String ns, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(ns, name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private static String text(Element element) {
        return element.getTextContent() == null ? "" : element.getTextContent().trim();
    }

    /** The element's text as sent, from its start tag to its end tag (any prefix). */
    private static String outer(String raw, String localName) {
        Matcher start = Pattern.compile("<([A-Za-z_][\\w.-]*:)?" + localName + "[\\s>/]").matcher(raw);
        if (!start.find()) {
            return null;
        }
        String prefix = start.group(1) == null ? "" : start.group(1);
        String endTag = "</" + prefix + localName + ">";
        int end = raw.indexOf(endTag, start.start());
        return end < 0 ? null : raw.substring(start.start(), end + endTag.length());
    }

    // ------------------------------------------------------------------ answers

    /** A new FIK: a random UUID and two hex digits of the SHA-1 of the UUID and the PKP. */
    private static String newFik(byte[] pkp) {
        String uuid = UUID.randomUUID().toString();
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(uuid.getBytes(StandardCharsets.US_ASCII));
            byte[] hash = sha1.digest(pkp);
            return uuid + "-" + String.format(Locale.US, "%02x", hash[0]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String answer(String uuid, String bkp, boolean accepted, String fik, boolean playground,
                                 int code, String error) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<soapenv:Envelope xmlns:soapenv=\"").append(NS_SOAP).append("\"><soapenv:Body>")
                .append("<eet:Odpoved xmlns:eet=\"").append(NS_EET).append("\"><eet:Hlavicka");
        if (uuid != null && !uuid.isEmpty()) {
            xml.append(" uuid_zpravy=\"").append(Ares.escape(uuid)).append('"');
        }
        if (bkp != null && !bkp.isEmpty()) {
            xml.append(" bkp=\"").append(Ares.escape(bkp)).append('"');
        }
        xml.append(accepted ? " dat_prij=\"" : " dat_odmit=\"").append(now).append("\"/>");
        if (accepted) {
            xml.append("<eet:Potvrzeni fik=\"").append(fik).append('"').append(playground ? " test=\"true\"" : "").append("/>");
        } else {
            xml.append("<eet:Chyba kod=\"").append(code).append('"').append(playground ? " test=\"true\"" : "").append('>')
                    .append(Ares.escape(error)).append("</eet:Chyba>");
        }
        return xml.append("</eet:Odpoved></soapenv:Body></soapenv:Envelope>").toString();
    }

    private static String fault(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP + "\">"
                + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + Ares.escape(text)
                + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    // ------------------------------------------------------------------ for tests

    /** Sales accepted, in order. */
    public synchronized List<Sale> sales() {
        return new ArrayList<>(mSalesByBkp.values());
    }

    public synchronized List<Refusal> refusals() {
        return new ArrayList<>(mRefusals);
    }

    /** Verification-mode messages that passed. */
    public synchronized int verifiedCount() {
        return mVerified;
    }
}
