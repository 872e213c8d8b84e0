package nl.zenvaro.math.geometry;

import org.apache.commons.math.geometry.Vector3D;

/**
 * Static utility functions for geometry calculations.
 */
public class GeometryUtil
{
    /**
     * Projects the point onto the plane along a straight line between eye and point.
     * @param point point in 3D space.
     * @param eye eye in 3D space.
     * @param z the Z plane.
     * @return return localation of point p7 on z plane.<br/>
     * Where the line connecting the viewer E with original 3D point P1 intersects
     * the XY plane. This line is parametrized as E + D (EP1) where D varies from 0 to
     * 1, indicating the percentage of the way from the viewer to the point.<br/>
     * P7 = E + D(P1 - E), or taking the equation one step farther (but still in vector
     * form before expanding to its component form suitable for programming):<br/>
     * P7 = E + (E_z - p7_z) (P1 -E) / (E_z - P1_z)
     * 
     * @see 
     * <pre>
        Dim p0, p1 As Vector3      ' original point
        Dim p2 As Vector3      ' New projected point on Z plane.
        Dim p9, p8 As Vector3      ' Eye

        p8.X = 0
        p8.Y = 0
        p8.Z = 8

        p1.X = 1
        p1.Y = 3
        p1.Z = 5

        p2 = GDIUtilities.ProjectOntoXYPlane (p1, p8, 0)

        Now convert to pixels:

        e = Eye point (4, 4, 9)
        p = world point (x, y, z)
        p' = projected screen point (u, v)

        u = e_x + (e_z / (e_z - p_z)) * (p_x - e_x)
        v = e_y + (e_z / (e_z - pz)) * (p_y - e_y)
     * </pre>
     */
    public static Vector3D projectOntoXYPlane(Vector3D point, Vector3D eye, double z)
    {
        // Ratio of the eye-to-plane distance to the eye-to-point distance along Z. With the eye at
        // z=8, the point at z=5 and the plane at z=0, it is 8/3, so the line runs past the point
        // to reach the plane. A point at the eye's height makes the denominator zero, giving an
        // infinite or NaN ratio.
        double percentageDownTheLineToIntersectThePlane = (eye.getZ() - z) / (eye.getZ() - point.getZ());
        // Walk from the eye toward the point by the ratio. For eye (0,0,8) and point (1,3,5), x =
        // 0 + 1*8/3 ≈ 2.67 and y = 3*8/3 = 8.
        double x = eye.getX() + (point.getX() - eye.getX()) * percentageDownTheLineToIntersectThePlane;
        double y = eye.getY() + (point.getY() - eye.getY()) * percentageDownTheLineToIntersectThePlane;
        // The result always lies exactly on the requested plane, since z is passed through
        // unchanged.
        return new Vector3D(x, y, z);
    }
}
