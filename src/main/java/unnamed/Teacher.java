/*
 * Concrete MIDlet that inherits all its behaviour from TeacherMidlet.
 */
package unnamed;

import com.dorlaro.teacher.TeacherMidlet;

public class Teacher extends TeacherMidlet {}
