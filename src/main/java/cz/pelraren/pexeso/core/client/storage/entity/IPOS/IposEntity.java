package cz.pelraren.pexeso.core.client.storage.entity.IPOS;

/**
 * Answer of an IPOS printer: its status.
 */
public class IposEntity {

    private Status status;

    public Status getStatus() {
        return status;
    }

    /** Printer status: the general state (0 = ready) and the state of each part. */
    public static class Status {
        private int generalState;
        private Part paper;
        private Part platen;
        private Part paperJam;
        private Part autoCutter;
        private Part thermalHead;

        public int getGeneralState() {
            return generalState;
        }

        public Part getPaper() {
            return paper;
        }

        public Part getPlaten() {
            return platen;
        }

        public Part getPaperJam() {
            return paperJam;
        }

        public Part getAutoCutter() {
            return autoCutter;
        }

        public Part getThermalHead() {
            return thermalHead;
        }
    }

    /** State of one printer part, as the printer words it. */
    public static class Part {
        private int state;
        private String text;

        public int getState() {
            return state;
        }

        public String getText() {
            return text;
        }
    }

}
