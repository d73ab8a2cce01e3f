// Calls visit(element) for the element and every element below it, in document order.
window._adobedps_walkDomElements = function (element, visit) {
    visit(element);
    for (var child = element.firstElementChild; child; child = child.nextElementSibling) {
        window._adobedps_walkDomElements(child, visit);
    }
};
