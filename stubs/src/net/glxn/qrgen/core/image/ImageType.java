// Stand-in for QRGen's net.glxn.qrgen.core.image.ImageType (not served by the registries here):
// the image format PaymentDialog names.
package net.glxn.qrgen.core.image;

public enum ImageType {
    /**
     * Only PNG; QRGen also has JPG, GIF, BMP.
     */
    PNG
}
