package cz.pelraren.pexeso.core.Entity.EET;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import cz.pelraren.pexeso.core.utils.EETUtils.TokenMaker;

/**
 * The SOAP envelope of an EET request. Signing fills the security codes of the sale from the
 * TokenMaker (PKP, BKP), then signs the body with the taxpayer's key and returns the whole
 * envelope with the certificate as the WS-Security binary token.
 */
public class SoapEnvelope {

    public Body body;

    public SoapEnvelope() {
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    /**
     * Puts PKP and BKP into the sale and returns the signed envelope text; without a key (the
     * TokenMaker was not initialised) the codes stay empty and null is returned.
     */
    public String singAndGetStringEnvelope(TokenMaker tokenMaker) {
        Trzba trzba = body == null ? null : body.getTrzba();
        if (trzba == null)
            return null;
        if (trzba.signature == null)
            trzba.signature = new Trzba.Signature();
        if (tokenMaker == null || !tokenMaker.isReady())
            return null;
        trzba.signature.pkp.content = tokenMaker.getPkp();
        trzba.signature.bkp.content = tokenMaker.getBkp();

        String bodyXml = "<soap:Body xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" wsu:Id=\"Body\">"
                + trzba.toXml() + "</soap:Body>";
        String digest = Base64.encodeToString(TokenMaker.sha256(bodyXml.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String signedInfo = "<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
                + "<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/>"
                + "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"/>"
                + "<ds:Reference URI=\"#Body\"><ds:Transforms><ds:Transform Algorithm=\"http://www.w3.org/2001/10/xml-exc-c14n#\"/></ds:Transforms>"
                + "<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/>"
                + "<ds:DigestValue>" + digest + "</ds:DigestValue></ds:Reference></ds:SignedInfo>";
        String signatureValue = tokenMaker.signBase64(signedInfo);
        if (signatureValue == null)
            return null;

        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" soap:mustUnderstand=\"1\">"
                + "<wsse:BinarySecurityToken EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\""
                + " ValueType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3\" wsu:Id=\"cert\""
                + " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + tokenMaker.getCertificateBase64() + "</wsse:BinarySecurityToken>"
                + "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">" + signedInfo
                + "<ds:SignatureValue>" + signatureValue + "</ds:SignatureValue>"
                + "<ds:KeyInfo><wsse:SecurityTokenReference><wsse:Reference URI=\"#cert\"/></wsse:SecurityTokenReference></ds:KeyInfo>"
                + "</ds:Signature></wsse:Security></soap:Header>"
                + bodyXml + "</soap:Envelope>";
    }
}
