package solvitix.util;

public interface DescriptionResolver {
    /**
     *  Generates description of position
     *
     *  @param group name properties group
     *  @param key propertie name for position
     */
    String describe(String group, Object key);
}
