package kd.bos.print.core.data.field;

/**
 * A picture: its key or URL as the value, with the bytes and size (lom) once loaded.
 */
public class ImageField extends Field<String> {
    private byte[] imageByte;
    private Integer width;
    private Integer height;

    public ImageField(String url) {
        super(url);
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
