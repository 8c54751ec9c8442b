/*
 * Copies a fixed set of EXIF tags from one image file to another, and turns the cached orientation
 * tag into a rotation angle. Callers open the source with openForRead and load the tags into the
 * fields with readAttributes. They then open the destination with openForWrite and call
 * writeAttributes to save them there. The fields are the only state shared between reading and
 * writing, and a null field means the tag is skipped. resetOrientation changes the cached
 * orientation, so it only affects the file if it is called before writeAttributes.
 */
package unnamed;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifEditor {
    /**
     * Cached tag values, one per EXIF tag name copied; each stays null until readAttributes runs
     * or when the source lacks that tag.
     */
    private String fNumber = null;
    private String dateTime = null;
    private String exposureTime = null;
    private String flash = null;
    private String focalLength = null;
    private String gpsAltitude = null;
    private String gpsAltitudeRef = null;
    private String gpsDateStamp = null;
    private String gpsLatitude = null;
    private String gpsLatitudeRef = null;
    private String gpsLongitude = null;
    private String gpsLongitudeRef = null;
    private String gpsProcessingMethod = null;
    private String gpsTimeStamp = null;
    private String isoSpeedRatings = null;
    private String make = null;
    private String model = null;
    private String orientation = null;
    private String whiteBalance = null;

    /**
     * Two separate interfaces let the source and destination be different files; the reader and
     * the writer each need their own open call first.
     */
    private ExifInterface readExif = null;
    private ExifInterface writeExif = null;

    public ExifEditor(){
    }

    public void openForRead(String fileName) throws IOException{
        readExif = new ExifInterface(fileName);
    }

    public void openForWrite(String fileName) throws IOException{
        writeExif = new ExifInterface(fileName);
    }

    /**
     * Requires openForRead to have been called first. Every field is overwritten, so a tag missing
     * from the source becomes null even if it held a value before.
     */
    public void readAttributes() {
        this.fNumber = readExif.getAttribute("FNumber");
        this.dateTime = readExif.getAttribute("DateTime");
        this.exposureTime = readExif.getAttribute("ExposureTime");
        this.flash = readExif.getAttribute("Flash");
        this.focalLength = readExif.getAttribute("FocalLength");

        this.gpsAltitude = readExif.getAttribute("GPSAltitude");
        this.gpsAltitudeRef = readExif.getAttribute("GPSAltitudeRef");
        this.gpsDateStamp = readExif.getAttribute("GPSDateStamp");
        this.gpsLatitude = readExif.getAttribute("GPSLatitude");
        this.gpsLatitudeRef = readExif.getAttribute("GPSLatitudeRef");
        this.gpsLongitude = readExif.getAttribute("GPSLongitude");
        this.gpsLongitudeRef = readExif.getAttribute("GPSLongitudeRef");
        this.gpsProcessingMethod = readExif.getAttribute("GPSProcessingMethod");
        this.gpsTimeStamp = readExif.getAttribute("GPSTimeStamp");

        this.isoSpeedRatings = readExif.getAttribute("ISOSpeedRatings");
        this.make = readExif.getAttribute("Make");
        this.model = readExif.getAttribute("Model");
        this.orientation = readExif.getAttribute("Orientation");
        this.whiteBalance = readExif.getAttribute("WhiteBalance");
    }

    /**
     * Returns without saving anything when openForWrite was never called, so the file is left
     * unchanged.
     */
    public void writeAttributes() throws IOException {
            if (writeExif == null) {
                return;
            } else {
                // Only non-null values are set, so tags the source lacked keep whatever value the
                // destination already had.
                if (fNumber != null) {
                    writeExif.setAttribute("FNumber", fNumber);
                }
                if (dateTime != null) {
                    writeExif.setAttribute("DateTime", dateTime);
                }
                if (exposureTime != null) {
                    writeExif.setAttribute("ExposureTime", exposureTime);
                }
                if (flash != null) {
                    writeExif.setAttribute("Flash", flash);
                }
                if (focalLength != null) {
                    writeExif.setAttribute("FocalLength", focalLength);
                }

                if (gpsAltitude != null) {
                    writeExif.setAttribute("GPSAltitude", gpsAltitude);
                }
                if (gpsAltitudeRef != null) {
                    writeExif.setAttribute("GPSAltitudeRef", gpsAltitudeRef);
                }
                if (gpsDateStamp != null) {
                    writeExif.setAttribute("GPSDateStamp", gpsDateStamp);
                }
                if (gpsLatitude != null) {
                    writeExif.setAttribute("GPSLatitude", gpsLatitude);
                }
                if (gpsLatitudeRef != null) {
                    writeExif.setAttribute("GPSLatitudeRef", gpsLatitudeRef);
                }
                if (gpsLongitude != null) {
                    writeExif.setAttribute("GPSLongitude", gpsLongitude);
                }
                if (gpsLongitudeRef != null) {
                    writeExif.setAttribute("GPSLongitudeRef", gpsLongitudeRef);
                }
                if (gpsProcessingMethod != null) {
                    writeExif.setAttribute("GPSProcessingMethod", gpsProcessingMethod);
                }
                if (gpsTimeStamp != null) {
                    writeExif.setAttribute("GPSTimeStamp", gpsTimeStamp);
                }
                if (isoSpeedRatings != null) {
                    writeExif.setAttribute("ISOSpeedRatings", isoSpeedRatings);
                }
                if (make != null) {
                    writeExif.setAttribute("Make", make);
                }
                if (model != null) {
                    writeExif.setAttribute("Model", model);
                }
                if (orientation != null) {
                    writeExif.setAttribute("Orientation", orientation);
                }
                if (whiteBalance != null) {
                    writeExif.setAttribute("WhiteBalance", whiteBalance);
                }
                // The setAttribute calls only change the in-memory copy; this call writes them
                // into the file and may throw IOException.
                writeExif.saveAttributes();
            }
    }

    /**
     * Maps the cached orientation tag to a clockwise angle: for example "6" equals
     * ORIENTATION_ROTATE_90 and gives 90, "3" gives 180 and "8" gives 270. An unread tag gives 0.
     */
    public int getRotationDegrees() {
        if (orientation == null) {
            return 0;
        }
        // A non-numeric tag value makes parseInt throw NumberFormatException instead of returning
        // 0.
        int orientationInt = Integer.parseInt(orientation);
        if (orientationInt == ExifInterface.ORIENTATION_NORMAL) {
            return 0;
        } else if (orientationInt == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientationInt == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientationInt == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        } else {
            return 0;
        }
    }

    /**
     * Sets the cached tag to 1, the value of ORIENTATION_NORMAL, so getRotationDegrees then
     * returns 0 and a later writeAttributes marks the destination as upright.
     */
    public void resetOrientation(){
        orientation = "1";
    }
}
