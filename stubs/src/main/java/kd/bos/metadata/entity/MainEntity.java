// Stand-in for the platform's design metadata of a form's head.
package kd.bos.metadata.entity;

public class MainEntity extends Entity<Object, Object> {
}
