/*
 * Maps the integer kind of a ride offer to an enum constant.
 */
package br.com.privorio.taxi.drivermachine.obj.enumerator;

/**
 * Tipos de oferta de corrida: uma oferta comum ou um pré-aceite.
 */
public enum TipoCorridaEnum {
    NORMAL(0),
    PRE_ACEITE(1);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    /**
     * Unknown ids fall back to NORMAL instead of failing, so 5 yields NORMAL, just as 0 does.
     */
    public static TipoCorridaEnum getEnumFromID(int id) {
        for (TipoCorridaEnum tipo : values()) {
            if (tipo.id == id)
                return tipo;
        }
        return NORMAL;
    }
}
