package cz.pelraren.pexeso.core.client.storage.entity.Pexeso;

/**
 * How a calculator bill was paid.
 */
public enum PaymentMethod {
    CASH,
    CARD,
    TICKET
}
