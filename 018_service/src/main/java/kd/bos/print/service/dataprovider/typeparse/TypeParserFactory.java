/*
 * Maps a field-kind code to a new parser over the given used fields and entity type. Nothing is
 * rewritten until the caller has run scanTypeFields on the returned parser.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.Set;

import kd.bos.entity.MainEntityType;

/**
 * The parser of a kind of field: 1 combo (enumerated) fields, 4 print-count fields.
 */
public class TypeParserFactory {
    public static final int TYPE_ENUM = 1;
    public static final int TYPE_PRINT_COUNT = 4;

    public static AbstractTypeParser getTypeParser(int type, Set<String> useFields, MainEntityType mainEntityType) {
        switch (type) {
            case TYPE_ENUM:
                return new EnumTypeParser(useFields, mainEntityType);
            case TYPE_PRINT_COUNT:
                return new PrintCountTypeParser(useFields, mainEntityType);
            default:
                // Any other code, such as 2 or 3, fails here instead of returning null, so callers
                // never get a missing parser.
                throw new IllegalArgumentException("no type parser " + type);
        }
    }
}
