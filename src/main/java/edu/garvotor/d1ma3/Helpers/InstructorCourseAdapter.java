/*
 * Lists the students registered for a course, one row per _StudentRegistration, using the
 * instructor_course_row layout. A row is inflated only when no recycled view is passed, and its
 * child views are cached in a ViewHolder tag. Name, major code, level code and photo are then set
 * on every call, so a reused row holds only the current student.
 */
package edu.garvotor.d1ma3.Helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import edu.garvotor.d1ma3.Models._StudentRegistration;
import edu.garvotor.d1ma3.R;

import java.util.List;

public class InstructorCourseAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private final Context context;
    /**
     * Public and read directly by getCount and getView, so it must be non-null.
     */
    public List<_StudentRegistration> studentRegistrations;

    public InstructorCourseAdapter(Activity a, List<_StudentRegistration> sRegs) {
        studentRegistrations = sRegs;
        context = a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return studentRegistrations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the registration is read from studentRegistrations.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.instructor_course_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.major = (TextView) rowView.findViewById(R.id.major);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            rowView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();

        String f = studentRegistrations.get(position).FirstName;
        String l = studentRegistrations.get(position).LastName;
        // Shown as last name, comma, first name: FirstName A and LastName B give "B, A". A null
        // name part prints as null.
        holder.name.setText(l + ", " + f);

        holder.major.setText(studentRegistrations.get(position).MajorCode);
        // The status view shows LevelCode.
        holder.status.setText(studentRegistrations.get(position).LevelCode);

        // A photo failure is logged with the student's name and does not stop the row from being
        // returned. A null PhotoUrl is treated like an empty one, so the row shows the default
        // image.
        try {
            if (studentRegistrations.get(position).PhotoUrl != null && studentRegistrations.get(position).PhotoUrl.length() > 0) {
                Glide.with(context).load(studentRegistrations.get(position).PhotoUrl).error(R.drawable.app_image).into(holder.image);
            } else {
                Glide.with(context).load(R.drawable.app_image).into(holder.image);
            }
        } catch (Exception ex) {
            // The failure is logged with the name in the same last, first format.
            Log.e("InstructorCourseAdapter", "Couldn't load " + l + ", " + f + ": " + ex.getMessage());
        }

        return rowView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView major;
        TextView status;
    }
}
